/*
 * Turns a byte count into a short size string by dividing by 1024 until the value drops below 1024
 * or reaches GB, rounding to two decimals above the byte range.
 */
package com.garlazo.netdisk.util;

public class FileUtil {
    public static String getFileSizeString(Long fileSize){
        //1Byt = 8bit  1024B = 1KB   1024KB = 1MB    1024MB = 1GB

        String byteEnd = "B";
        String kbEnd = "KB";
        String mbEnd = "MB";
        String gbEnd = "GB";

        // The size passes through a string, so a null argument becomes "null" and Double.valueOf
        // throws NumberFormatException.
        double numFileSize = Double.valueOf(String.valueOf(fileSize));
        if(numFileSize < 1024){
            // Bytes keep the double form, so 500 prints as "500.0B".
            return numFileSize + byteEnd;
        }
        numFileSize /= 1024;
        if(numFileSize < 1024){
            // For example, 1536 bytes gives 1.5 after one division and prints "1.5KB".
            return (Math.round(numFileSize*100)/100.0) + kbEnd;
        }
        numFileSize /= 1024;
        if(numFileSize < 1024){
            return (Math.round(numFileSize*100)/100.0) + mbEnd;
        }
        numFileSize /= 1024;
        // Sizes of 1024 GB or more stay in GB.
        return (Math.round(numFileSize*100)/100.0) + gbEnd;
    }
}
