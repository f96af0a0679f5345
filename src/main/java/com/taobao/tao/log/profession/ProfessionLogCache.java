package com.taobao.tao.log.profession;

import android.text.TextUtils;

import com.taobao.tao.log.ITLogController;
import com.taobao.tao.log.TLogConstant;
import com.taobao.tao.log.TLogEntity;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that holds log entities in memory, capped by count and by total length, and writes
 * them encrypted to a dated trace file when flushed.
 */
public class ProfessionLogCache {
	/** Maximum size of the local trace file*/
	private static long FILE_SIZE = 0;
	private static final int SCENE_FILE_COUNT = 10;
	private static final String EXTDATA_NAME="memory_data";
	/** Default log file name*/
	private static final String DEFAULT_NAME = "assist_data";
	private static ProfessionLogCache INSTANCE = new ProfessionLogCache();
	/** Max log entities count*/
	private int mLogsCount = 300;
	/** Maximum content size of all the log entities */
	private int mLogsSize = 300 * 1024;
	/** Initial capacity of the string buffers */
	private static final int DEFAULT_LOG_LENGTH = 0x200;
	/** Log entities container */
	private List<TLogEntity> mCacheList;
	/** String-cache */
	private StringBuilder mBuffer = new StringBuilder(DEFAULT_LOG_LENGTH);
	/** Content-cache for String.format(String,Object...args)*/
	private StringBuilder mFormatBuffer = new StringBuilder(DEFAULT_LOG_LENGTH);
	/** Format logs */
	private Formatter mFormatter = new Formatter(mFormatBuffer,Locale.getDefault());
	/** Current total size of logs */
	private int mCurrentLogsSize = 0;
	/** Identifer for the full state of logs-count */
	private boolean isFull = false;
	/**
	 * header and tail are ring indices modulo mLogsCount, used only to detect fullness. The
	 * entities stay in mCacheList in arrival order, so index 0 is always the oldest.
	 */
	private int header = 0;
	private int tail = 0;
	/** File stream */
	private FileOutputStream mOutputStream;
	/** File buffer */
	private BufferedOutputStream mBufferedOutputStream;
	/** Trace log file */
	private File mFile;
	
	/** Identifier for current day-time*/
	private long mEndOfToday = -1;
	/** The state log-writer is inited or not*/
	private boolean isInited = false;

	/**
	 * Private constructor
	 */
	private ProfessionLogCache() {
		mCacheList = new ArrayList<TLogEntity>(mLogsCount);
	}

	public static ProfessionLogCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Initiation
	 * 
	 * @return
	 */
	private boolean init() {
		// put calls this every time, but the work is done only once. After a failure it is tried
		// again on the next put.
		if (isInited) {
			return true;
		}
		try {
			// Get local log file size
			FILE_SIZE = TLogUtils.getLogFileLength(TLogInitializer.getContext());
			// A negative size stops initialisation, so every put is dropped until a later call
			// sees a non-negative size.
			if(FILE_SIZE < 0){ 
				return false;
			}
			// File name: assist_data_date.tlog
			String date = TLogUtils.getDate();
			String fileName = DEFAULT_NAME + "_" + date + ".tlog";
			// Log directory
			File dir = new File(TLogInitializer.getAssistPath());
			mFile = new File(dir, fileName);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The header is written only when the file is created. Reopening the same day's file
			// appends records without a second header.
			if (!mFile.exists()) {
				mFile.createNewFile();
				mOutputStream = new FileOutputStream(mFile, true);
				mBufferedOutputStream = new BufferedOutputStream(mOutputStream);
				mBufferedOutputStream.write(TLogUtils.createFileHeader());
				TLogUtils.checkFile(TLogInitializer.getAssistPath(), DEFAULT_NAME,3);
			} else {
				mOutputStream = new FileOutputStream(mFile, true);
				mBufferedOutputStream = new BufferedOutputStream(mOutputStream);
			}
			// flushBuffer compares against this to decide when to switch to a new dated file.
			mEndOfToday = TLogUtils.getTimesnight();
			isInited = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			isInited = false;
		}
		return isInited;
	}

	/**
	 * Add a log content
	 * 
	 * @param entity
	 */
	public void put(TLogEntity entity) {
		if (!init()) {
			return;
		}
		
		if (entity != null) {
			addTLogEntity(entity);
			// An entry of type "F" forces an immediate flush of everything queued, itself
			// included.
			if(entity.type.equals("F")){
				flushBuffer();
			}
		}
	}

	/**
	 * If the entities-queue exceeds the max size , then delete some
	 * 
	 * @param entity
	 */
	private void addTLogEntity(TLogEntity entity) {
		if (entity == null) {
			return;
		}
		// An entity larger than the whole size budget could not fit even in an empty queue, so it
		// is dropped instead of evicting everything.
		if (entity.length > mLogsSize) {
			return;
		}

		// A new log adds into the logs-queue ?
		if (!isFull && (mCurrentLogsSize + entity.length <= mLogsSize)) {

			// Add the log
			mCurrentLogsSize += entity.length;
			mCacheList.add(entity);

			// With mLogsCount 300, the 300th add with no eviction wraps tail to 0, which equals
			// header, and isFull becomes true. The 301st add then evicts the oldest entry first.
			tail = (tail + 1) % mLogsCount;

			// Identifier for the full-state of logs-queue
			if (header == tail) {
				isFull = true;
			} else {
				isFull = false;
			}
		} else {
			// Remove the header-log
			TLogEntity removeEntity = mCacheList.remove(0);
			// Each pass evicts the oldest entry and retries. The recursion ends because the check
			// above guarantees the entity fits once the queue is empty.
			header = (header + 1) % mLogsCount;
			mCurrentLogsSize -= removeEntity.length;
			isFull = false;
			// Append the new-log
			addTLogEntity(entity);
		}
	}

	/**
	 * Flush all the logs in the logs-queue into local tracefile
	 * 
	 * @return
	 */
	public boolean flushBuffer() {
		try {
			// Before the first successful init this returns false and keeps the queue.
			if (!isInited) {
				return false;
			}
			// Encrypt component object
			final ITLogController controler = TLogInitializer
					.getTLogControler();
			long cureentTime = System.currentTimeMillis();
			
			//if the day is  crossed
			if(mEndOfToday < cureentTime){
				if (mBufferedOutputStream != null) {
					mBufferedOutputStream.close();
					mOutputStream.close();
				}

				// Update a new trace file
				String date = TLogUtils.getDate();
				String fileName = DEFAULT_NAME + "_" + date + ".tlog";
				mFile = new File(TLogInitializer.getAssistPath(), fileName);
				mFile.createNewFile();

				mOutputStream = new FileOutputStream(mFile, true);
				mBufferedOutputStream = new BufferedOutputStream(mOutputStream);
				mBufferedOutputStream.write(TLogUtils.createFileHeader());
				TLogUtils.checkFile(TLogInitializer.getAssistPath(), DEFAULT_NAME,3);
				mEndOfToday = TLogUtils.getTimesnight();
			}

			// Traverse all logs in the logs --queue and format them
			for (int i = 0; i < mCacheList.size() && controler != null; i++) {
				TLogEntity entity = mCacheList.get(i);
				if (entity == null) {
					continue;
				}

				// Type "D" entries go to their own file through writeToFile, not to the trace
				// file.
				if(entity.type.equals("D")){//Written to a separate file
					if(entity.content!=null){
						writeToFile(entity);
					}
				}
				else{
					String log = formatTLog(entity);
					if (log == null) {
						continue;
					}
					// Encrypt the log
					byte[] sources = controler.ecrypted(log.getBytes());
					if (sources == null) {
						continue;
					}

					// Each record is a length prefix for the encrypted byte count, followed by the
					// encrypted bytes.
					byte[] bytes = TLogUtils.intToByteArray(sources.length);
					// At FILE_SIZE the file is deleted and restarted with a new header, so that
					// day's earlier records are discarded, not rotated.
					if (mFile != null && mFile.length() >= FILE_SIZE) {
						mBufferedOutputStream.close();
						mOutputStream.close();
						mFile.delete();
						mFile.createNewFile();
						mOutputStream = new FileOutputStream(mFile, true);
						mBufferedOutputStream = new BufferedOutputStream(mOutputStream);
						mBufferedOutputStream.write(TLogUtils.createFileHeader());
						TLogUtils.checkFile(TLogInitializer.getAssistPath(), DEFAULT_NAME,3);
					}

					mBufferedOutputStream.write(bytes);
					mBufferedOutputStream.write(sources);
					// Flushing after each record keeps the file complete up to the last record
					// written.
					mBufferedOutputStream.flush();
				}
			}

			// Reset
			mCacheList.clear();
			mCurrentLogsSize = 0;
			tail = 0;
			header = 0;
			isFull = false;

			return true;
		} catch (Exception ex) {
			return false;
		}

	}

	//Extern disk sub-directories,Limit of the file number
	private void cleanFiles(String path) {
		// Deletes at most one file, the oldest. With 10 files present, one is removed before the
		// new one is created, leaving 10.
		if(path == null){
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File[] files = dir.listFiles();
		if (files.length >= SCENE_FILE_COUNT) {
			int index = compareByLastModified(files);
			if (index >= 0) {
				files[index].delete();
			}
		}
	}
	
	/**
	 *  write log to extern disk
	 * @param entity
	 */
	private void writeToFile(TLogEntity entity){
		if(entity == null){
			return;
		}
		try {
			File dir = new File(TLogInitializer.getExtDataPath());
			cleanFiles(TLogInitializer.getExtDataPath());
			File file = new File(dir, EXTDATA_NAME+ System.currentTimeMillis() +"_"+ TLogUtils.getDate() + ".tlog");
			// If the name already exists (same millisecond), createNewFile returns false and the
			// entity is skipped.
			if (!file.createNewFile()) {
				return;
			}

			FileOutputStream fileOutStream = new FileOutputStream(file);
			BufferedOutputStream bufferOutStream = new BufferedOutputStream(
					fileOutStream);
			bufferOutStream.write(TLogUtils.createFileHeader());
			String log = formatTLog(entity);
			byte[] sources = log.getBytes();
			byte[] encrypt = TLogInitializer.getTLogControler().ecrypted(sources);
			
			if(encrypt != null){
				byte[] bytes = TLogUtils.intToByteArray(encrypt.length);
				bufferOutStream.write(bytes);
				bufferOutStream.write(encrypt);
				bufferOutStream.flush();
			}
			bufferOutStream.close();
			fileOutStream.close();
		} catch (Exception e) {
			//do nothing
		}
	}
	
	//find the oldest file
	private int compareByLastModified(File[] files) {
		// Returns the index of the file with the smallest lastModified. On a tie the earlier index
		// wins. Returns -1 for null or empty input.
		if (files != null && files.length > 0) {
			int index = 0;
			File resultFile = files[0];
			for (int i = 1; i < files.length; i++) {
				if (resultFile.lastModified() - files[i].lastModified() > 0) {
					index = i;
					resultFile = files[i];
				}
			}
			return index;
		}
		return -1;
	}

	/**
	 * Format the --log
	 * 
	 * @return
	 */
	private String formatTLog(TLogEntity log) {
		if(log == null){
			return null;
		}
		try {
			// mBuffer and mFormatter are shared fields, so this method must not run concurrently.
			mBuffer.setLength(0);
			// Log level
			if (log.logLevel != null) {
				mBuffer.append(log.logLevel.getName());
			}
			// Append a delimiter
			mBuffer.append(TLogConstant.DELIMITER);
			// Timestamp
			mBuffer.append(log.timestamp);
			mBuffer.append(TLogConstant.DELIMITER);
			// Log type
			mBuffer.append(log.type);
			// Append a delimiter
			mBuffer.append(TLogConstant.DELIMITER);
			// Session IDs
			mBuffer.append(log.clientID);
			mBuffer.append(",");
			mBuffer.append(log.serverID);
			mBuffer.append(TLogConstant.DELIMITER);
			// Mark info
			mBuffer.append(log.tag);
			mBuffer.append(TLogConstant.DELIMITER);

			// With no format string, the content items are joined with single spaces. Otherwise
			// they are passed as format arguments.
			if(TextUtils.isEmpty(log.format)){
				for (int i = 0; log.content!=null && i < log.content.length; i++) {
					mBuffer.append(log.content[i]);
					// Append " "
					if (i != log.content.length - 1) {
						mBuffer.append(" ");
					}
				}
			}else{
				// Reset the --StringBuilder
				mFormatBuffer.setLength(0);
				mBuffer.append(mFormatter.format(log.format, log.content).toString());
			}

			mBuffer.append(TLogConstant.SEPARATOR);
			// Returns a copy because mBuffer is reused on the next call.
			return mBuffer.substring(0);
		} catch (Exception e) {
			// Any formatting failure, such as a mismatched format, gives null, and callers skip
			// the entry.
			return null;
		}
	}
}
