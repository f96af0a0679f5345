/*
 * Parses /proc/cpuinfo once into a process-wide snapshot of two strings. For each line that starts
 * with "processor" or "features" and has a colon after that word, the text after the colon is
 * kept. Lines are trimmed and lowercased first, and matching values are joined with "__".
 * getInstance is synchronized and caches its result even when reading failed, so the file is read
 * at most once. On an x86 ABI, processorIds is replaced by "x86".
 */
package com.bravadex.android.utils.c;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class CpuInfo {

    public String processorIds = "";
    public String featureFlags = "";

    private static CpuInfo instance = null;

    public static synchronized CpuInfo getInstance() {
        if (instance != null) {
            return instance;
        }

        CpuInfo cpuInfo = new CpuInfo();
        try {
            InputStreamReader isr = new InputStreamReader(
                    new FileInputStream("/proc/cpuinfo"),
                    Charset.forName("UTF-8"));
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                line = line.trim();
                line = line.toLowerCase();
                if (line.startsWith("processor")
                        && line.indexOf(":", "processor".length()) != -1) {
                    if (cpuInfo.processorIds.length() > 0) {
                        cpuInfo.processorIds = cpuInfo.processorIds + "__";
                    }
                    cpuInfo.processorIds = cpuInfo.processorIds
                            + line.split(":", -1)[1].trim();
                } else if (line.startsWith("features")
                        && line.indexOf(":", "features".length()) != -1) {
                    if (cpuInfo.featureFlags.length() > 0) {
                        cpuInfo.featureFlags = cpuInfo.featureFlags + "__";
                    }
                    cpuInfo.featureFlags = cpuInfo.featureFlags
                            + line.split(":", -1)[1].trim();
                }
                line = br.readLine();
            }
            br.close();
            isr.close();
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // X86 特殊处理
        if ("x86".equalsIgnoreCase(Build.CPU_ABI)) {
            // This replaces everything parsed above; the ABI comparison ignores case.
            cpuInfo.processorIds = "x86";
        }

        // Stored even after an IOException, so a failed or partial read is never retried.
        instance = cpuInfo;
        return instance;
    }

}
