/*
 * Works out the CPU family and a few instruction-set features once, in the constructor, from the
 * start of /proc/cpuinfo. On an x86 ABI it uses a fixed marker instead. CpuType then returns
 * armv5, armv6, armv7, x86 or unknown, and CpuFeatures returns a feature string in which each name
 * is preceded by a space.
 */
package com.renvivo.update;

import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuInfo {
	// Intel/Arm v5/Arm v6/Arm v7/neon
	private String mCpuType = null;
	private String mCpuFeatures = "";
	public CpuInfo() {
		String str = getCpuString();
		// The first family found in this order wins.
		if( str.contains( "ARMv5" ) ) {
			mCpuType = "armv5";
		} else if ( str.contains( "ARMv6" ) ) {
			mCpuType = "armv6";
		} else if( str.contains( "ARMv7" ) ) {
			mCpuType = "armv7";
		} else if( str.contains( "Intel" ) ) {
			mCpuType = "x86";
		} else {
			mCpuType = "unknown";
		}
		if( str.contains( "neon" ) )
			mCpuFeatures += " neon";
		if( str.contains( "vfpv3" ) )
			mCpuFeatures += " vfpv3";
		// "vfpv3" also contains "vfp", so a vfpv3 CPU ends up with " vfpv3 vfp".
		if( str.contains( "vfp" ) )
			mCpuFeatures += " vfp";
		if( str.contains( "sse2" ) )
			mCpuFeatures += " sse2";
	}
	public String CpuType() {
		return mCpuType;
	}
	public String CpuFeatures() {
		return mCpuFeatures;
	}
	private String getCpuString() {
		if( Build.CPU_ABI.equalsIgnoreCase( "x86" ) )
			return "Intel";
		String cpuinfo = "";
		try {
			byte[] bs = new byte[1024];
        	// Only the first 1024 bytes are read.
        	RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
        	reader.read(bs);
        	reader.close();
        	String ret = new String(bs);
        	// Unread bytes of the buffer stay zero, so the text is cut at the first NUL.
        	int index = ret.indexOf(0);
        	if (index != -1)
        		cpuinfo = ret.substring(0, index);
        	else
        		cpuinfo = ret;
        } catch (IOException ex) {
        	// On a read failure the text stays empty and the type becomes unknown.
        	ex.printStackTrace();
        }
        return cpuinfo;
	}
}
