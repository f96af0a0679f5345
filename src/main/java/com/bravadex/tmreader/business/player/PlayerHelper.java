/*
 * Helpers for audio playback: registering the event listener with the player, turning a book and
 * its chapters into a playlist, and checking the Android version.
 */
package com.bravadex.tmreader.business.player;

import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.lzx.musiclibrary.aidl.model.AlbumInfo;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.d.d;
import com.melnetro.android.bookinfo.PayBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音播放领域的辅助工具
 */
public class PlayerHelper {

    /**
     * 注册Player的事件的监听器
     */
    private static synchronized void registerPlayerListener() {
        // The lock serialises calls. Each call passes a new PlayerEventListener, and
        // PlayerActivity.onCreate calls init on every creation.
        d.arF().a(new PlayerEventListener());
    }

    public static void init() {
        registerPlayerListener();
    }

    /**
     * Returns an empty, modifiable list when the book is null or there are no chapters. Otherwise
     * it returns one SongInfo per chapter, in chapter order, each with its own AlbumInfo carrying
     * the book name and subtitle. For three chapters, three songs come back, all with the same jK
     * book id and each with its chapter's id in jF.
     */
    public static List<SongInfo> buildSongList(PayBookInfo book, List<ChapterInfo> chapters) {
        List<SongInfo> songList = new ArrayList<>();
        if (book == null || chapters == null || chapters.isEmpty()) {
            return songList;
        }

        int groupCount = chapters.size();
        String bookId = book.getBookId();
        String userId = AccountHelper.getUserId();
        for (int i = 0; i < groupCount; i++) {
            ChapterInfo info = chapters.get(i);
            SongInfo tips = new SongInfo();
            //id
            tips.jF(info.getChapterId());
            tips.jI(info.getExtra());
            tips.jH(book.getBookSubtitle());
            //标题
            tips.jG(info.getTitle());
            //名称
            tips.jJ(book.getBookName());
            //id
            tips.jK(book.getBookId());

            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.jD(book.getBookName());
            albumInfo.jE(book.getBookSubtitle());
            tips.a(albumInfo);

            songList.add(tips);
        }
        return songList;
    }

    public static boolean isDeviceSupported() {
        // The device counts as supported on Android 4.4 (KitKat) or later.
        return SdkVersions.isKitKatOrLater();
    }

}
