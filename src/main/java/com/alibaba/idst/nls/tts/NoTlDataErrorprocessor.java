/*
 * Recovers from a missing tldata.bin by copying resPath/tldata.bin over path/tldata.bin when the
 * source exists. Otherwise it does nothing, and copy failures are not reported.
 */
package com.alibaba.idst.nls.tts;

import java.io.File;

public class NoTlDataErrorprocessor implements InitErrorProcessor {

	/**
	 * The leading separator lets both directories be joined by plain concatenation.
	 */
	private static final String TL_DATA = File.separator + "tldata.bin";

	@Override
	public void process(String path, String resPath) {
		String srcFilePath = resPath + TL_DATA;
		String destFilePath = path + TL_DATA;
		Logger.e("NoTlDataErrorprocessor--process--sourceFilename=" + srcFilePath);
		Logger.e("NoTlDataErrorprocessor--process--destFilename=" + destFilePath);
		File sourceFile = new File(srcFilePath);
		Logger.e("NoTlDataErrorprocessor--process--sourceFile.exists()=" + sourceFile.exists());
		if (sourceFile.exists()) {
			FileUtil.copyFile(srcFilePath, new File(destFilePath));
		}
	}

}
