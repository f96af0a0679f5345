/*
 * Recovers from a missing tadata.bin by copying resPath/tadata.bin over path/tadata.bin when the
 * source exists. Otherwise it does nothing, and copy failures are not reported.
 */
package com.alibaba.idst.nls.tts;

import java.io.File;

public class NoTaDataErrorProcessor implements InitErrorProcessor {

	/**
	 * The leading separator lets both directories be joined by plain concatenation.
	 */
	private static final String TA_DATA = File.separator + "tadata.bin";

	@Override
	public void process(String path, String resPath) {
		String srcFilePath = resPath + TA_DATA;
		String destFilePath = path + TA_DATA;
		Logger.e("NoTaDataErrorProcessor--process--sourceFilename=" + srcFilePath);
		Logger.e("NoTaDataErrorProcessor--process--destFilename=" + destFilePath);
		File sourceFile = new File(srcFilePath);
		Logger.e("NoTaDataErrorProcessor--process--sourceFile.exists()=" + sourceFile.exists());
		if (sourceFile.exists()) {
			FileUtil.copyFile(srcFilePath, new File(destFilePath));
		}
	}

}
