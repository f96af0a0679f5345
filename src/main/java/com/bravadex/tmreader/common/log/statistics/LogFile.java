/*
 * Keeps one statistics log file and tracks its lifecycle in the file name itself, as
 * base_status.dat or, while uploading, base_99_length.dat. The constructor parses that name. A
 * file found still in the uploading state is truncated back to the length in its name and renamed
 * to CURRENT, or to COMPLETE when that cannot be done. setStatus renames the file on each status
 * change and remembers the prior status, which commitStatus later restores. The nested streams
 * apply a byte-wise scramble on write and its inverse on read, using encodeByte and decodeByte.
 */
package com.bravadex.tmreader.common.log.statistics;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFile implements Comparable {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String LOG_TAG = "Statistics.LogFile";

    /**
     * Status codes written as the second underscore field of the file name; 99 marks a file being
     * uploaded and is the only status followed by a saved length.
     */
    private static final int STATISTICS_STATUS_NEW = 0;
    private static final int STATISTICS_STATUS_CURRENT = 1;
    private static final int STATISTICS_STATUS_COMPLETE = 2;
    private static final int STATISTICS_STATUS_UPLOADING = 99;

    private File logFile;

    private String baseName;

    /**
     * status is the code in the current file name. lastStatus is what commitStatus returns to.
     * savedLength is the byte length recorded at load or at the last successful status change, or,
     * for an uploading file at load, the length carried in its name.
     */
    private int status;
    private int lastStatus;
    private long savedLength;

    /**
     * Matches names such as rs_0.dat or rs_99_500.dat: group 1 is a 1–12 character alphanumeric
     * base, group 2 the status, group 4 the optional length.
     */
    private static final Pattern filePattern = Pattern.compile("^([\\da-zA-Z]{1,12})_(\\d+)(_(\\d+))?\\.dat$");

    /**
     * Base-36 form used for the name base; for example 1000 becomes "rs".
     */
    private static String toBase36(long value) {
        return Long.toString(value, 36);
    }

    private static long parseBase36(String base36) {
        return Long.parseLong(base36, 36);
    }

    public static FilenameFilter getFileNameFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filePattern.matcher(filename).matches();
            }
        };
    }

    /**
     * Scrambles each byte with encodeByte before passing it to the wrapped stream.
     */
    public static class EncodingOutputStream extends FilterOutputStream {
        public EncodingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int oneByte) throws IOException {
            oneByte = encodeByte((byte) oneByte);
            out.write(oneByte & 0xFF);
        }

        @Override
        public void write(byte[] buf, int offset, int len) throws IOException {
            int bufsize = buf.length;
            // When the range is valid, the caller's array is overwritten with the encoded bytes,
            // so it no longer holds plain data afterwards; an invalid range is passed through
            // unencoded, leaving the wrapped stream to reject it.
            if ((offset | len) >= 0 && offset <= bufsize && bufsize - offset >= len) {
                // Encode in place
                for (int i = offset; i < offset + len; i++) {
                    buf[i] = encodeByte(buf[i]);
                }
            }

            out.write(buf, offset, len);
        }
    }

    public static class DecodingInputStream extends FilterInputStream {
        public DecodingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int ch = in.read();
            // End of stream (-1) is returned as is, not decoded.
            if (ch < 0) {
                return ch;
            }

            return decodeByte((byte)ch) & 0xFF;
        }

        @Override
        public int read(byte[] buf, int offset, int count) throws IOException {
            int len = in.read(buf, offset, count);
            // When the wrapped read returns -1 or 0, the loop body never runs and the count is
            // returned unchanged.
            for (int i = offset; i < offset + len; i++) {
                buf[i] = decodeByte(buf[i]);
            }
            return  len;
        }
    }

    public LogFile(File file) {
        logFile = file;

        // Names not matching the pattern are treated as COMPLETE, with the full name as the base.
        Matcher matcher = filePattern.matcher(file.getName());
        if (matcher.matches()) {
            baseName = matcher.group(1);
            status = Integer.parseInt(matcher.group(2));

            String lengthStr = matcher.group(4);
            // Only an uploading file takes its length from the name; without a length field
            // savedLength stays 0, which the recovery below turns into COMPLETE.
            if (status == STATISTICS_STATUS_UPLOADING) {
                if (!TextUtils.isEmpty(lengthStr)) {
                    savedLength = Integer.parseInt(lengthStr);
                }
            } else {
                savedLength = file.length();
            }
        } else {
            baseName = file.getName();
            status = STATISTICS_STATUS_COMPLETE;
            savedLength = file.length();
        }


        // Still uploading at load means the earlier upload never finished. If the file is at least
        // its recorded length, any extra bytes are cut off and the file goes back to CURRENT; for
        // example, recorded 500 and actual 800 gives deletedLen 300 and a truncate to 500. A
        // recorded length of 0, a file shorter than recorded or a failed truncate goes to COMPLETE
        // instead.
        if (status == STATISTICS_STATUS_UPLOADING) {
            // fix the length after abnormally failure
            int revertTo;
            long newLength = savedLength;
            long deletedLen = getLength() - newLength;
            if (savedLength <= 0 || deletedLen < 0) {
                revertTo = STATISTICS_STATUS_COMPLETE;
            } else {
                revertTo = STATISTICS_STATUS_CURRENT;
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(file, "rws");
                    raf.setLength(newLength);
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.w(LOG_TAG, "", e);
                    }
                    revertTo = STATISTICS_STATUS_COMPLETE;
                } finally {
                    // Cleanup
                    CommonUtils.closeSafely(raf);
                }
            }

            // The rename result only decides which message is logged; if it fails, the object
            // keeps status 99.
            if (setStatus(revertTo)) {
                if (DEBUG) {
                    Log.i(LOG_TAG, "Reverted LogFile: delete len: " + deletedLen + " " + toString());
                }
            } else {
                if (DEBUG) {
                    Log.i(LOG_TAG, "Reverted LogFile ERROR!! " + toString());
                }
            }
        } else {
            if (DEBUG) {
                Log.d(LOG_TAG, "Loaded LogFile: " + toString());
            }
        }
    }

    /**
     * Builds the name for a new file with status NEW. With no previous name the base is insertTS
     * in base 36, so 1000 gives rs_0.dat. After a matching name such as rs_1.dat the base is that
     * base plus one, giving rt_0.dat. A non-matching previous name gives the base of insertTS + 1.
     */
    public static String createFileName(long insertTS, String latestFileName) {
        StringBuilder buf = new StringBuilder();
        if (TextUtils.isEmpty(latestFileName)) {
            buf.append(toBase36(insertTS));
        } else {
            Matcher matcher = filePattern.matcher(latestFileName);
            if (matcher.matches()) {
                buf.append(toBase36(parseBase36(matcher.group(1)) + 1));
            } else {
                buf.append(toBase36(insertTS + 1));
            }
        }
        buf.append('_');
        buf.append(STATISTICS_STATUS_NEW);
        buf.append(".dat");

        String filename = buf.toString();
        if (DEBUG) {
            Log.d(LOG_TAG, "Create LogFile name: " + filename);
        }
        return filename;
    }

    /**
     * After setStatus(99), lastStatus holds the status from before uploading; after any other
     * change it equals the current status, so this renames nothing.
     */
    public boolean commitStatus() {
        return setStatus(lastStatus);
    }

    /**
     * Returns false only when an existing file cannot be renamed, and in that case leaves every
     * field unchanged. Setting the status already held returns true with no rename.
     */
    public boolean setStatus(int newStatus) {
        if (status == newStatus) {
            return true;
        }

        StringBuilder buf = new StringBuilder(baseName);

        buf.append('_');
        buf.append(newStatus);

        // The length put in an uploading name is savedLength from before this call, that is, the
        // length at load or at the previous status change, not the current one; the constructor
        // truncates back to it.
        if (newStatus == STATISTICS_STATUS_UPLOADING) {
            buf.append('_');
            buf.append(savedLength);
        }

        buf.append(".dat");
        String newFileName = buf.toString();

        File newFile = new File(logFile.getParentFile(), newFileName);

        // A file that does not exist yet is not renamed; only the path is switched, so later
        // writes go to the new name.
        if (logFile.exists()) {
            if (!logFile.renameTo(newFile)) {
                if (DEBUG) {
                    Log.e(LOG_TAG, "Status changed ERROR! " + logFile.getAbsolutePath()
                            + " to " + newFile.getAbsolutePath(), new Exception());
                }
                return false;
            }
        }

        logFile = newFile;

        if (newStatus == STATISTICS_STATUS_UPLOADING) {
            lastStatus = status;
        } else {
            lastStatus = newStatus;
        }

        if (DEBUG) {
            Log.d(LOG_TAG, "Status changed: " + status + " to " + newStatus + " " + toString());
        }

        status = newStatus;
        // Recorded after the rename so that isStale and a later uploading name compare against
        // this length.
        savedLength = getLength();

        return true;
    }

    /**
     * True while the file is NEW and has not changed length since its length was last recorded.
     */
    public boolean isStale() {
        return status == STATISTICS_STATUS_NEW && savedLength == getLength();
    }

    public boolean isUnfinished() {
        return status == STATISTICS_STATUS_CURRENT || status == STATISTICS_STATUS_NEW;
    }

    /**
     * True only for COMPLETE, which covers every file whose name did not match the pattern and
     * every upload recovery that could not truncate.
     */
    public boolean isCorrupt() {
        return status == STATISTICS_STATUS_COMPLETE;
    }

    public File getFile() {
        return logFile;
    }

    public long getLength() {
        return logFile.length();
    }

    @Override
    public String toString() {
        return "{st: " + status + " len: " + getLength() + " path: " + logFile.getAbsolutePath() + " ref: " + super.toString() + "}";
    }

    /**
     * Orders by abstract pathname, so files in one directory sort by their name strings, with
     * base-36 bases compared as text rather than as numbers.
     */
    public int compareByFile(LogFile obj) {
        return logFile.compareTo(obj.logFile);
    }

    @Override
    public int compareTo(Object another) {
        return compareByFile((LogFile) another);
    }

    /**
     * XORs the byte with 0x9B and keeps the low six result bits as the top six, then moves the
     * original top two bits to the bottom; for example, 0x00 encodes to 0x6C.
     */
    private static byte encodeByte(byte byteIn) {
        int byteOut = ((byteIn ^ 0x9B) << 2 & 0xFC) | ((byteIn >> 6) & 0x3);
        return (byte) byteOut;
    }

    /**
     * Exact inverse of encodeByte: the low two bits return to the top, and the upper six are
     * shifted down and XORed with 0x9B again; 0x6C decodes to 0x00.
     */
    private static byte decodeByte(byte byteIn) {
        int byteOut = ((byteIn << 6) & 0xC0) | ((byteIn >> 2) ^ 0x9B) & 0x3F;
        return (byte) byteOut;
    }
}
