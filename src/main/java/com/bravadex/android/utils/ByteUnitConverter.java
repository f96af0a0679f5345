/*
 * Turns a size into text with two decimals and the largest of B, KB, MB or GB that keeps the value
 * under 1024. Input in KB, MB or GB is first scaled up to bytes by repeated multiplication by
 * 1024, then goes through formatBytes. The text is built once in the constructor and returned by
 * both toString and getText.
 */
package com.bravadex.android.utils;

import java.text.DecimalFormat;

public class ByteUnitConverter {
	
	public enum UNITS {
		
		B,
		
		KB,
		
		MB,
		
		GB
		
	}

	private String formatted;
	
	public ByteUnitConverter(double bytes){
		this(bytes, UNITS.B);
	}
	
	public ByteUnitConverter(double value, UNITS unit){
		// Every unit ends in formatBytes, so 2048 KB becomes 2097152 bytes and then "2.00MB".
		switch (unit) {
			case B:
				this.formatBytes(value);
				break;
			case KB:
				this.formatKilobytes(value);
				break;
			case MB:
				this.formatMegabytes(value);
				break;
			case GB:
				this.formatGigabytes(value);
			default:
				break;
		}
	}
	
	private void formatBytes(double bytes){
		String unit = "";
		float value = 0;
		// 1536 bytes fails the first test and is divided by 1024, giving "1.50KB"; values of 1024
		// GB or more stay in GB.
		if (bytes < 1024) {
			unit = "B";
			value = (float)bytes;
		} else if (bytes < 1024 * 1024) {
			unit = "KB";
			value = (float)bytes / 1024;
		} else if (bytes < 1024 * 1024 * 1024) {
			unit = "MB";
			value = (float)bytes / (1024 * 1024);
		} else {
			unit = "GB";
			value = (float) bytes / (1024 * 1024 * 1024);
		}
		// DecimalFormat follows the default locale, so the decimal separator can differ from a
		// dot.
		this.formatted = new DecimalFormat("0.00").format(value) + unit;
	}
	
	private void formatKilobytes(double kilobytes) {
		this.formatBytes(kilobytes * 1024);
	}
	
	private void formatMegabytes(double megabytes){
		this.formatKilobytes(megabytes * 1024);
	}
	
	private void formatGigabytes(double gigabytes){
		this.formatMegabytes(gigabytes * 1024);
	}
	
	@Override
	public String toString(){
		return this.formatted;
	}
	
	public String getText(){
		return this.formatted;
	}
}
