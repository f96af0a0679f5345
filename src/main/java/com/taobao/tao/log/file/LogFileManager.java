/*
 * Buffers log text in memory, encrypts it in batches and appends it to a log file as
 * length-prefixed records after a file header. init opens or creates the file, checks the header
 * of an existing file and recreates the file when that header does not match; init must succeed
 * before write or flushBuffer, because it allocates the buffer and opens the channel.
 * write(String) fills a 50 KiB buffer, and when an entry does not fit it encrypts the buffered
 * bytes with the TLogInitializer controller and passes the record to write(byte[]). write(byte[])
 * reopens the file when the deadline has passed (ONEFILE strategy), when the file has reached its
 * size limit or when the file no longer exists. flushBuffer, close and renameFile push out pending
 * buffered bytes and reopen files as needed. FILE_SIZE is static, so all instances share the value
 * read by the most recent init.
 */
package com.taobao.tao.log.file;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.TLogConstant;
import com.taobao.tao.log.TLogFileSaveStrategy;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogMonitor;
import com.taobao.tao.log.TLogUtils;
import com.taobao.tao.log.collect.LogFileUploadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 日志写入文件内部实现类
 */
public class LogFileManager {

    private static final String TAG = "TLog.LogFileManager";

    /**
     * Holds plain-text entries that have not been encrypted yet. Only the bytes before position()
     * are ever copied out, and rewind() resets position to 0, so later puts overwrite old
     * contents. The field stays null until init runs.
     */
    private ByteBuffer mByteBuffer;

    //buffer缓冲区大小为50kB
    private static final int BUFFER_SIZE = 50*1024;

    //文件大小
    private static long FILE_SIZE;

    //日志文件的绝对路径+文件名
    private String mFileName;

    //创建的日志文件
    private File mFile;

    /**
     * Obtained from mFileOutputStream. Both are replaced together whenever the file is rotated,
     * recreated or renamed, and they are closed together.
     */
    private FileChannel mFileChannel;

    private FileOutputStream mFileOutputStream;

    /**
     * Only stores the path. init must succeed before write or flushBuffer, since the buffer, the
     * file and the channel are created there.
     */
    protected LogFileManager(String filename) {
        this.mFileName = filename;
    }

    /**
     * Returns false for an empty name, for a non-positive size limit from TLogUtils or on an
     * IOException. It returns true once the file is open for appending.
     */
    protected boolean init(){

        if(TextUtils.isEmpty(mFileName)){
            return false;
        }


        FileInputStream fileINputStream = null;
        boolean invalidHeader = false;
        byte[] inputBuffer = null;
        try {

            // Static, so a later init on any instance changes the rotation limit used by every
            // instance's write.
            FILE_SIZE = TLogUtils.getLogFileLength(TLogInitializer.getContext());

            if(FILE_SIZE <= 0){
                return false;
            }

            mByteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
            mFile = new File(mFileName);

            if(mFile.exists()){
                fileINputStream = new FileInputStream(mFile);
                BufferedInputStream bis = new BufferedInputStream(fileINputStream);
                // Reads the first five bytes. The first four must match TLogConstant.MAGIC_NUMBER
                // and the fifth must equal 4; otherwise the header counts as invalid.
                inputBuffer = new byte[5];
                bis.read(inputBuffer);
                //校验文件头，不合法则重建文件
                for(int i = 0; i < 5 ; i++){

                    if(i < 4){
                        if(TLogConstant.MAGIC_NUMBER[i] != inputBuffer[i]){
                            invalidHeader = true;
                            break;
                        }
                    }else {
                        if(inputBuffer[i] != 4){
                            invalidHeader = true;
                            break;
                        }
                    }
                }
                bis.close();
                fileINputStream.close();

                if(invalidHeader){

                    // An invalid header discards the whole old file and starts a new one with a
                    // fresh header.
                    mFile.delete();
                    createFile(mFile);
                    mFileOutputStream =  new FileOutputStream(mFile, true);
                    mFileChannel = mFileOutputStream.getChannel();
                    setFileHeader(mFileChannel);
                }else {
                    // A valid file is opened in append mode with no new header, so new records
                    // follow the existing ones.
                    mFileOutputStream =  new FileOutputStream(mFile, true);
                    mFileChannel = mFileOutputStream.getChannel();
                }
            }else {
                createFile(mFile);
                String name = mFile.getName();
                if(!TextUtils.isEmpty(name)){
                    TLogUtils.checkFile(TLogUtils.getPrefixName(name));
                }
                mFileOutputStream =  new FileOutputStream(mFile, true);
                mFileChannel = mFileOutputStream.getChannel();
                setFileHeader(mFileChannel);
            }

            // Under MOREFILE the absolute path is stored under a key suffixed with the process
            // name, so each process records its own current file. apply() persists the value
            // asynchronously.
            if(TLogInitializer.getStrategy() == TLogFileSaveStrategy.MOREFILE){
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if(mFile != null){

                    editor.putString("tlog_current_file_name"+ TLogUtils.getProcessName(TLogInitializer.getContext()), mFile.getAbsolutePath());
                    editor.apply();
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Creates any missing parent directories and then the file, reporting the outcome to
     * TLogMonitor. It returns false for a null file, for a failed directory creation or on an
     * IOException, and createNewFile also yields false when the file already exists.
     */
    private boolean createFile(File file){

        if(file != null) {

            File parentFile = file.getParentFile();

            boolean result = true;
            if (!parentFile.exists()) {
                result &= parentFile.mkdirs();
            }

            if(result){
                try {
                    result &= file.createNewFile();
                    TLogMonitor.fileCreatSuccessMonitor("tlog_monitor_module", "file_create_successed", "");
                } catch (IOException e) {
                    TLogMonitor.fileCreateFailedMonitor("tlog_monitor_module", "file_create_failed", file.getAbsolutePath(), e.getMessage());
                    e.printStackTrace();
                    result = false;
                }
            }else{
                TLogMonitor.fileCreateFailedMonitor("tlog_monitor_module", "file_create_failed",file.getAbsolutePath(), "Directory create failed");
            }

            return result;
        }


        return false;

    }

    /**
     * Entries are buffered as bytes in the platform default charset. Null or empty strings are
     * ignored, and nothing is buffered while the controller is missing.
     */
    public void write(String data){

        if(TextUtils.isEmpty(data)){
            return;
        }

        byte[] buffer = data.getBytes();

        if(TLogInitializer.getTLogControler() != null){

            // Example: with 51,000 bytes buffered, a 150-byte entry gives 51,150 <= 51,200 and is
            // simply appended. A 300-byte entry gives 51,300 and triggers the flush below.
            if(mByteBuffer.position()+buffer.length <= BUFFER_SIZE){
                mByteBuffer.put(data.getBytes());
            }else {


                // Copies only the filled part of the backing array and encrypts it as one batch.
                // The result is framed as a length prefix from intToByteArray followed by the
                // ciphertext.
                byte[] temp = new byte[mByteBuffer.position()];
                System.arraycopy(mByteBuffer.array(),0,temp,0,mByteBuffer.position());
                temp = TLogInitializer.getTLogControler().ecrypted(temp);

                if(temp != null){
                    byte[] length = TLogUtils.intToByteArray(temp.length);
                    byte[] record = new byte[length.length + temp.length];
                    System.arraycopy(length,0,record,0,length.length);
                    System.arraycopy(temp,0,record,length.length,temp.length);
                    write(record);
                }else {
                    if(TLogInitializer.isDebugable()){
                        Log.e(TAG, "日志加密失败");
                    }
                }

                // The rewind runs whether or not encryption succeeded, so a batch that failed to
                // encrypt is discarded rather than kept for retry.
                mByteBuffer.rewind();

                // After the rewind the entry fits unless it alone exceeds 51,200 bytes. In that
                // case it is encrypted and written as its own record, bypassing the buffer.
                if(mByteBuffer.position()+buffer.length <= BUFFER_SIZE){
                    try{
                        mByteBuffer.put(buffer);
                    }catch (BufferOverflowException e){
                    }

                }else {


                    temp = TLogInitializer.getTLogControler().ecrypted(buffer);

                    if(temp != null){
                        byte[] length = TLogUtils.intToByteArray(temp.length);
                        byte[] record = new byte[length.length + temp.length];
                        System.arraycopy(length,0,record,0,length.length);
                        System.arraycopy(temp,0,record,length.length,temp.length);
                        write(record);
                    }else {
                        if(TLogInitializer.isDebugable()){
                            Log.e(TAG, "日志加密失败");
                        }
                    }

                    // Logged even when the oversized entry was written to the file.
                    Log.e(TAG, "the log is too large and can not write to file");


                }

            }
        }else {
            Log.e(TAG, "The TLogControler can not be null!");
        }

    }


    /**
     * Writes one framed record to the channel. Before writing, it reopens the file when the
     * ONEFILE deadline has passed, when the file has reached FILE_SIZE or when it no longer
     * exists. A null record is ignored, and an IOException is reported to TLogMonitor and
     * swallowed.
     */
    private void write(byte[] data){
        if(data == null){
            return;
        }

        try {
            int dataLength;
            long position;
            if(TLogInitializer.getStrategy() == TLogFileSaveStrategy.ONEFILE){

                long currentTime = System.currentTimeMillis();
                long deadlineTime = TLogInitializer.getDeadlineTime();

                // Once getDeadlineTime lies in the past, the file is closed and TLogUtils supplies
                // a new path for the same name prefix. The deadline then moves to getTimesnight().
                // An empty path returns early, so the record is not written.
                if(deadlineTime < currentTime){
                    mFileChannel.close();
                    mFileOutputStream.close();
                    String filenName = mFile.getName();
                    filenName = TLogUtils.getPrefixName(filenName);
                    String filePath = TLogUtils.getAbsoluteFileName(TLogInitializer.getContext(),filenName);
                    if(TextUtils.isEmpty(filePath)){
                        return;
                    }

                    mFile = new File(filePath);
                    if(!mFile.exists()){
                        createFile(mFile);
                    }

                    TLogUtils.checkFile(filenName);
                    mFileOutputStream = new FileOutputStream(mFile,true);
                    mFileChannel = mFileOutputStream.getChannel();
                    setFileHeader(mFileChannel);

                    TLogInitializer.setDeadlineTime(TLogUtils.getTimesnight());

                }
            }

            // The size check uses the on-disk length before this record is appended, so a file can
            // exceed FILE_SIZE by up to one record. Example: with a limit of 100,000 and a file at
            // 99,990 bytes, a 500-byte record is appended (100,490 bytes) and the next write
            // rotates.
            if(mFile != null && mFile.length() >= FILE_SIZE){


                mFileChannel.close();
                mFileOutputStream.close();

                // Under ONEFILE the full file is deleted before the new one is opened. Under other
                // strategies it stays on disk.
                if(TLogInitializer.getStrategy() == TLogFileSaveStrategy.ONEFILE){
                    mFile.delete();
                }

                String filenName = mFile.getName();
                filenName = TLogUtils.getPrefixName(filenName);
                String filePath = TLogUtils.getAbsoluteFileName(TLogInitializer.getContext(),filenName);
                if(TLogInitializer.isDebugable()){
                    Log.i(TAG, "Create new File and the new file name is : "+ filePath);
                }

                if(TextUtils.isEmpty(filePath)){
                    return;
                }

                mFile = new File(filePath);
                createFile(mFile);
                TLogUtils.checkFile(filenName);
                mFileOutputStream = new FileOutputStream(mFile,true);
                mFileChannel = mFileOutputStream.getChannel();
                setFileHeader(mFileChannel);

                // Records the new current path per process, the same way init does.
                if(TLogInitializer.getStrategy() == TLogFileSaveStrategy.MOREFILE){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TLogInitializer.getContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    if(mFile != null){

                        editor.putString("tlog_current_file_name"+ TLogUtils.getProcessName(TLogInitializer.getContext()), mFile.getAbsolutePath());
                        editor.apply();
                    }
                }
                dataLength = data.length;
                // The position before the write is kept so that a short write can be truncated
                // back to it, leaving no partial record in the file.
                position = mFileChannel.position();
                int writeLength = mFileChannel.write(ByteBuffer.wrap(data));
                if(dataLength != writeLength){
                    mFileChannel.truncate(position);
                    TLogMonitor.writeFailedMonitor("tlog_monitor_module","write_failed","1","dataLength = "+dataLength+"  writeLength = "+writeLength);
                }else{
                    TLogMonitor.writeSuccessMonitor("tlog_monitor_module", "write_sucessed", "");

                }

            }else {
                // The file is reopened when it has gone from disk. Any channel still open on the
                // deleted file is closed first.
                if (!mFile.exists()) {
                    mFileChannel.close();
                    mFileOutputStream.close();

                    String filenName = mFile.getName();
                    filenName = TLogUtils.getPrefixName(filenName);
                    String filePath = TLogUtils.getAbsoluteFileName(TLogInitializer.getContext(),filenName);
                    // As in rotation, an empty path returns early without writing the record.
                    if(TextUtils.isEmpty(filePath)){
                        return;
                    }
                    mFile = new File(filePath);
                    createFile(mFile);
                    TLogUtils.checkFile(filenName);
                    mFileOutputStream = new FileOutputStream(mFile,true);
                    mFileChannel = mFileOutputStream.getChannel();
                    setFileHeader(mFileChannel);


                }
                dataLength = data.length;
                position = mFileChannel.position();

                int writeLength = mFileChannel.write(ByteBuffer.wrap(data));
                if(dataLength != writeLength){
                    mFileChannel.truncate(position);
                    TLogMonitor.writeFailedMonitor("tlog_monitor_module","write_failed","1","dataLength = "+dataLength+"  writeLength = "+writeLength);
                }else{
                    TLogMonitor.writeSuccessMonitor("tlog_monitor_module", "write_sucessed", "");
                }

            }

        } catch (IOException e) {
            TLogMonitor.writeFailedMonitor("tlog_monitor_module","write_failed","2",e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Releases the channel and the stream if close was never called. Buffered entries are not
     * flushed here.
     */
    @Override
    protected void finalize(){

        try {
            if(mFileChannel != null){
                mFileChannel.close();
            }

            if(mFileOutputStream != null) {
                mFileOutputStream.close();
            }
            super.finalize();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts whatever is buffered, appends the length prefix and the ciphertext, then
     * force(true) syncs content and metadata to storage. It returns true only when there was
     * buffered data and encryption and writing both succeeded. Unlike write(String), a failed
     * encryption here leaves the buffer intact.
     */
    public boolean flushBuffer(){
        try {
            if(mFileChannel != null && TLogInitializer.getTLogControler() != null){

                if(TLogInitializer.isDebugable()){
                    Log.i(TAG, "flushBuffer and the length of bytebuffer is : "+mByteBuffer.position());
                }


                if(mByteBuffer.position() > 0) {

                    byte[] bytes = new byte[mByteBuffer.position()];
                    System.arraycopy(mByteBuffer.array(),0,bytes,0,mByteBuffer.position());


                    bytes = TLogInitializer.getTLogControler().ecrypted(bytes);

                    if(bytes != null){
                        byte[] length = TLogUtils.intToByteArray(bytes.length);
                        mFileChannel.write(ByteBuffer.wrap(length));
                        mFileChannel.write(ByteBuffer.wrap(bytes));
                        mFileChannel.force(true);
                        // Rewound only after the data has reached the channel, so an IOException
                        // above keeps the entries buffered.
                        mByteBuffer.rewind();
                        return true;
                    }else{
                        if(TLogInitializer.isDebugable()){
                            Log.i(TAG, "日志加密失败");
                        }
                        return false;
                    }

                }

            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Flushes pending entries before closing so they reach the file. flushBuffer handles its own
     * failures, so the close still proceeds.
     */
    public void close(){
        try {
            if(mFileChannel != null){
                flushBuffer();
                mFileChannel.close();
            }

            if(mFileOutputStream != null) {
                mFileOutputStream.close();
            }
        } catch (IOException e) {
           Log.i(TAG,"Close the outputStream failed!");
        }
    }

    /**
     * Returns the bare file name, not the path. It returns null before init has created the file.
     */
    public String getCurrentFileName() {
        if(mFile != null){
            return mFile.getName();
        }else{
            return null;
        }

    }


    /**
     * Moves the current file to the same path with an underscore and the current time in
     * milliseconds inserted before .tlog, then reopens a file at the original path. Example:
     * /logs/main.tlog becomes /logs/main_<millis>.tlog. The path must contain .tlog, or substring
     * throws.
     */
    public void renameFile(){
        String filePath = mFile.getAbsolutePath();
        String prefixName = filePath.substring(0,filePath.lastIndexOf(".tlog"));
        filePath =prefixName + "_" +System.currentTimeMillis()+".tlog";
        File file = new File(filePath);
        boolean result = mFile.renameTo(file);
        try {
            // close() flushes and closes the old channel after the rename. mFile still holds the
            // original path.
            close();

            // A successful rename leaves the original path free, so a new file with a header is
            // created there and the upload manager is given the renamed path. Bytes still buffered
            // because the flush failed are dropped by the rewind.
            if(!mFile.exists()){
                createFile(mFile);
                TLogUtils.checkFile(TLogUtils.getPrefixName(mFile.getName()));
                mFileOutputStream = new FileOutputStream(mFile, true);
                mFileChannel = mFileOutputStream.getChannel();
                if(mByteBuffer.position() != 0){
                    mByteBuffer.rewind();
                }
                setFileHeader(mFileChannel);
                LogFileUploadManager.getInstances(TLogInitializer.getContext()).renameFileNotification(result,filePath);
            }else {
                // The rename failed and the file is still present. It is reopened for appending
                // without a new header, and a failure is reported with the unchanged path.
                mFileOutputStream = new FileOutputStream(mFile, true);
                mFileChannel = mFileOutputStream.getChannel();
                LogFileUploadManager.getInstances(TLogInitializer.getContext()).renameFileNotification(false,mFile.getAbsolutePath());
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogFileUploadManager.getInstances(TLogInitializer.getContext()).renameFileNotification(false,mFile.getAbsolutePath());

        }
    }

    /**
     * Writes the header from TLogUtils.createFileHeader at the channel position, which is the end
     * of the file in append mode. Errors are printed and ignored, so callers carry on without a
     * header.
     */
    private void setFileHeader(FileChannel channel){
        byte[] fileHeader = TLogUtils.createFileHeader();
        try {
            channel.write(ByteBuffer.wrap(fileHeader));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
