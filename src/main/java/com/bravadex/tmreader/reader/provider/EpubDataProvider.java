/*
 * Works out where an EPUB book's data lives on disk for the current user, downloading it when it
 * is absent, and keeps the book's decrypt key filled in. loadEpub validates the book, and
 * resolveEpubFile then checks the path built with 4. If that is missing it checks the unpacked
 * path built with 3, and only then asks BookInfoLoader for download info and runs
 * downloadAndUnpack. Every fetchDownloadInfo call also copies the returned value into bookInfo's
 * decrypt key, which fetchEpubUrl relies on. downloadToFile and getResourcePath are standalone
 * helpers keyed by the same userId and bookId.
 */
package com.bravadex.tmreader.reader.provider;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.security.Sha1Utils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.network.loader.StreamLoader;
import com.bravadex.tmreader.common.network.model.StreamResponseInfo;
import com.bravadex.tmreader.reader.book.BookInfoLoader;
import com.bravadex.tmreader.reader.book.BookValidator;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.bookinfo.BookPathUtils;
import com.bravadex.tmreader.reader.book.provider.bean.ApiResult;
import com.bravadex.tmreader.reader.book.provider.bean.ChapterDownloadInfo;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.util.FileLogger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.common.file.FileHelper;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

import java.io.File;
import java.io.InputStream;

/**
 * 数据提供者，主要是获取加载解析所需的一些信息，例如书籍文件路径、解密key、在线下载书籍的解压目录。
 */
public class EpubDataProvider implements ChapterNameProvider {
    private final Context context;
    private final String bookId;
    private final String userId;
    private final PayBookInfo bookInfo;

    public EpubDataProvider(Context context, PayBookInfo bookInfo) {
        this.context = context;
        bookId = bookInfo.getBookId();
        // userId is read once here, so every path this instance builds uses the account that was
        // current at construction.
        userId = AccountHelper.getUserId();
        this.bookInfo = bookInfo;

        if (AppConfig.DEBUG) {
            FileLogger.i("EpubDataProvider", "Create EpubDataProvider bookId:" + bookId + ", userId:" + userId);
        }
    }

    public PayBookInfo getBookInfo() {
        return bookInfo;
    }

    /**
     * 获取书籍下载到本地后的路径(包括在线和本地)
     *
     * @return 加载结果。
     */
    public LoadResult loadEpub() {
        LoadResult result = new LoadResult();
        // When validate returns false, the result is returned exactly as validate left it, without
        // a file path.
        if (!BookValidator.validate(result, bookInfo)) {
            return result;
        }

        String path = resolveEpubFile();
        // An empty path means neither file existed and the download failed; that maps to status -3
        // with the book-info error text, while success is status 2 with the path.
        if (TextUtils.isEmpty(path)) {
            result.setStatusCode(-3);
            result.setMessage(context.getResources().getString(R.string.bookinfo_error));
            return result;
        }
        result.setFilePath(path);
        result.setStatusCode(2);
        return result;
    }

    /**
     * 确定EPUB数据文件路径。
     *
     * @return 数据文件路径。
     */
    private String resolveEpubFile() {
        // The path built with 4 wins if it exists; only when it is missing are the unpacked path
        // or a download considered.
        String epubPath = getEpubPath();
        File localFile = new File(epubPath);
        // 已存在，直接返回
        if (localFile.exists()) {
            return epubPath;
        }
        return ensureEpubDownloaded();
    }

    /**
     * 确保数据已下载完成。
     *
     * @return 数据文件路径。null表示下载失败。
     */
    private String ensureEpubDownloaded() {
        String unpackedPath = getUnpackedPath();
        File unpackDir = new File(unpackedPath);

        // 数据文件存在，返回。
        if (unpackDir.exists()) {
            return unpackedPath;
        }

        // 获取下载数据，下载失败.返回null。
        ChapterDownloadInfo downloadInfo = fetchDownloadInfo(3);
        // downloadAndUnpack runs only when download info came back; either failure yields null,
        // which loadEpub turns into status -3.
        if (downloadInfo == null || !downloadAndUnpack(downloadInfo, unpackDir)) {
            return null;
        }
        return unpackedPath;
    }

    /**
     * 获取pub解密的key，若本地没有则去服务器获取
     */
    public String fetchEpubUrl() {
        // Returns the decrypt key, not a URL. The server is asked only when the key is empty and
        // the book is paid or free. The fetch fills the key as a side effect, so the second
        // getPubDecryptKey read sees the new value. A null bookInfo gives null.
        if (bookInfo != null) {
            if (TextUtils.isEmpty(bookInfo.getPubDecryptKey())) {
                if (bookInfo.isPaid() || bookInfo.isFree()) {
                    fetchDownloadInfo(3);
                }
            }

            return bookInfo.getPubDecryptKey();
        }
        return null;
    }

    private ChapterDownloadInfo fetchDownloadInfo(int fmt) {
        ChapterDownloadInfo downloadInfo = BookInfoLoader.fetchDownloadInfo(userId, bookId, fmt);
        // Every successful fetch overwrites the stored decrypt key with the info's file path
        // value, so both ensureEpubDownloaded and fetchEpubUrl refresh it.
        if (downloadInfo != null && bookInfo != null) {
            bookInfo.setPubDecryptKey(downloadInfo.getFilePath());
        }
        return downloadInfo;
    }

    private String getEpubPath() {
        return BookPathUtils.getBookDownloadFilePath(userId, bookId, 4);
    }

    private String getUnpackedPath() {
        return BookPathUtils.getBookDownloadFilePath(userId, bookId, 3);
    }

    /**
     * 下载并解压数据文件。
     *
     * @param downloadInfo 下载信息。
     * @param unpackDir    解压目录。
     * @return true 成功。false 失败。
     */
    private boolean downloadAndUnpack(ChapterDownloadInfo downloadInfo, File unpackDir) {

        // 下载URL
        String downloadUrl = downloadInfo.getDownloadUrl();
        String fk = downloadInfo.getTempPath(); // 用作content的fk

        // Both the URL and the checksum value are required; if either is missing, no network call
        // is made.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fk)) {
            return false;
        }

        StreamResponseInfo responseInfo = StreamLoader.loadStream(downloadUrl);
        if (responseInfo == null || !responseInfo.isLoaded()) {
            return false;
        }

        InputStream inputStream = responseInfo.getInputStream();
        if (inputStream == null) {
            return false;
        }

        // The finally block closes the stream on every exit, including the early returns inside
        // the try.
        try {
            // 确保目录存在
            String parent = BookPathUtils.getChapterDirPath(userId, bookId);
            File parenFile = new File(parent);
            // The chapter directory must exist before copying; a failed mkdirs aborts with false.
            if (!parenFile.exists()) {
                if (!parenFile.mkdirs()) {
                    return false;
                }
            }

            // copy流
            FileHelper.copyStream(unpackDir, inputStream);

            // 校验数据完整性
            String fileSha1 = Sha1Utils.sha1File(unpackDir);
            // On checksum mismatch the downloaded archive is removed. Otherwise
            // ensureEpubDownloaded, which returns early whenever this path exists, would treat the
            // bad file as unpacked data on the next call.
            if (!FileHelper.verifySha1(fk, fileSha1)) {
                unpackDir.delete();
                return false;
            }


            if (!unpackDir.exists()) {
                return false;
            }

            // 生成解压目录临时目录
            File unpacDirFileTemp = new File(unpackDir.getAbsolutePath() + ".m");

            // The archive still occupies the final path as a file, so it is extracted into a
            // sibling directory named after that path plus .m, for example .../book becomes
            // .../book.m.
            unpacDirFileTemp.mkdir();

            // 将zip包解压到临时目录

            FileIoUtils.unzip(unpackDir.getAbsolutePath(), unpacDirFileTemp.getAbsolutePath(), false);

            // 删除压缩包
            String unpackPath = unpackDir.getAbsolutePath();
            // Deleting the archive frees the original path; a directory is created there and the
            // .m directory is renamed onto it.
            unpackDir.delete();
            File realUnpackDir = new File(unpackPath);
            realUnpackDir.mkdir();
            // 解压完成之后，重命名.m临时文件夹为原文件目录
            unpacDirFileTemp.renameTo(realUnpackDir);

        } finally {
            CommonUtils.closeSafely(inputStream);
        }

        return true;
    }

    @Override
    public String getChapterName(int chapterIndex) {
        return null;
    }

    public String getResourcePath(String href) {
        // Builds the path for an href inside the publication from this instance's userId and
        // bookId.
        return BookPathUtils.getPublicationChapterFilePath(userId, bookId, href);
    }

    /**
     * 下载文件
     */
    public ApiResult downloadToFile(String url, String filePath, int fileSize) {
        // Result codes: 10002 for an empty url, 10102 without a network, 10001 for any load,
        // directory or size failure, and 200 on success.
        ApiResult result = new ApiResult();
        if (TextUtils.isEmpty(url)) {
            result.setCode(10002);
            result.setMessage("参数无效");
            return result;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            result.setCode(10102);
            result.setMessage("无网络连接");
            return result;
        }
        StreamResponseInfo responseInfo = StreamLoader.loadStream(url);
        if (responseInfo == null || !responseInfo.isLoaded()) {
            result.setCode(10001);
            result.setMessage("未获取到数据");
            return result;
        }

        InputStream inputStream = responseInfo.getInputStream();
        if (inputStream == null) {
            result.setCode(10001);
            result.setMessage("未获取到数据");
            return result;
        }

        try {
            File file = new File(filePath);
            String parent = file.getParent();
            // A filePath with no parent, such as a bare file name, falls through to code 10001
            // without writing anything.
            if (!TextUtils.isEmpty(parent)) {
                File parenFile = new File(parent);
                if (!parenFile.exists()) {
                    if (!parenFile.mkdirs()) {
                        result.setCode(10001);
                        result.setMessage("未获取到数据");
                        return result;
                    }
                }
                long len = FileHelper.copyStream(file, inputStream);
                // With fileSize 1000 and 998 bytes copied, the file is deleted and the exists test
                // below reports 10001; only an exact length match keeps the file.
                if (fileSize != len) {
                    file.delete();
                }
                if (!file.exists()) {
                    result.setCode(10001);
                    result.setMessage("未获取到数据");
                    return result;
                } else {
                    result.setCode(200);
                    result.setMessage("成功");
                }

                return result;
            }
            result.setCode(10001);
            result.setMessage("未获取到数据");
            return result;
        } finally {
            CommonUtils.closeSafely(inputStream);
        }
    }
}
