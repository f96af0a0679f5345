/*
 * Holds file-type constants and, for each extension type, a char pattern indexed by FileType
 * ordinal, listing every extension character in lower then upper case after a doubled dot.
 */
package com.bravadex.android.utils.localfile;

public class LocalFileConstant {
	
	public enum FileType {
		DIR, TXT, EPUB, ZIP, RAR, UMD, NONE;
	}
	
	public static char[][] extensionChars = new char[10][10];
	static{
		// TXT gives four character pairs, eight chars; the DIR and NONE rows keep their default
		// ten-char arrays.
		extensionChars[FileType.TXT.ordinal()] = new char[]{'.', '.', 't', 'T', 'x', 'X', 't', 'T',};
		extensionChars[FileType.EPUB.ordinal()] = new char[]{'.', '.', 'e', 'E', 'p', 'P', 'u', 'U', 'b', 'B',};
		extensionChars[FileType.RAR.ordinal()] = new char[]{'.', '.', 'r', 'R', 'a', 'A', 'r', 'R',};
		extensionChars[FileType.ZIP.ordinal()] = new char[]{'.', '.', 'z', 'Z', 'i', 'I', 'p', 'P',};
		extensionChars[FileType.UMD.ordinal()] = new char[]{'.', '.', 'u', 'U', 'm', 'M', 'd', 'D',};
	}
	
	static final String[] appKeys = new String[] { "shuqi" };
}
