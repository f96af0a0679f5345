/*
 * Wraps AesUtils with a key and IV read once from AppRuntime when the class loads, giving string
 * and byte encryption plus Base64 string decryption; RequestParams uses encryptString on the JSON
 * request body.
 */
package com.bravadex.tmreader.common.network.request;

import com.bravadex.android.security.AesUtils;
import com.bravadex.android.security.Base64Utils;
import com.bravadex.android.utils.ParseUtils;
import com.melnetro.android.AppRuntime;

public class AesCipher {
	
	private static final String PASSWORD = AppRuntime.getAESPassword();
	private static final String aesIv = AppRuntime.getAESIv();

    /**
     * 加密输入字符串
     */
	public static String encryptString(String original) {
		original = ParseUtils.firstNotEmpty(original, "");
		return AesUtils.encryptString(original, PASSWORD, aesIv);
	}

    /**
     * 安全加密输入字节数组，出错时返回原数据
     */
	public static byte[] encryptBytesSafe(byte[] original) {
		// Any exception during encryption is swallowed and the input bytes are returned unchanged,
		// so callers cannot tell encrypted output from plain output.
		try {
			return AesUtils.encryptBytes(aesIv, PASSWORD, original);
		} catch (Exception e) {
		}
		return original;
	}

    /**
     * 解密base64编码的输入字符串，失败时返回空字符串
     */
	public static String decryptString(String encrypted) {
	    // A null input returns null, while a decode or decrypt exception or a null plaintext
	    // yields an empty string.
	    if (encrypted == null) {
            return null;
        }
        try {
            encrypted = ParseUtils.firstNotEmpty(encrypted, "");
            byte[] input = Base64Utils.decode(encrypted, 2);
			byte[] plaintext = AesUtils.decryptBytes(aesIv, PASSWORD, input);
			if (plaintext != null) {
				encrypted = AesUtils.bytesToString(plaintext);
			} else {
				encrypted = "";
			}
        } catch (Exception e) {
            e.printStackTrace();
			encrypted = "";
        }
        return encrypted;
    }

    /**
     * 加密输入字节数组，raw模式
     */
    public static byte[] encryptBytesDirect(byte[] original) {
		return AesUtils.encryptBytesRaw(aesIv, PASSWORD, original);
    }
}
