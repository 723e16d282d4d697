/*
 * Reads a whole text file into one string, and logs the problem and returns null on any failure.
 */
package com.renrilia.autocharge.notify;

import com.lgm.baseframe.common.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {
	
    protected final static String TAG = FileUtil.class.getSimpleName();
    
    public static String readFile(String path) {

        String fileString = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(path);
            FileReader fileReader = new FileReader(file); 
            bufferedReader = new BufferedReader(fileReader);
            // Lines are joined without their line breaks, so a file with the lines a and b comes
            // back as ab; an empty file gives an empty string.
            StringBuffer stringBuffer = new StringBuffer();

            String data = bufferedReader.readLine();//一次读入一行数据
            while (data != null) {
            	stringBuffer.append(data);
                data = bufferedReader.readLine(); //接着读下一个数据
            }
            fileString = stringBuffer.toString();
            
        } catch (Exception e) {
        	// Any exception, including a missing file, is only logged; fileString is set only
        	// after the loop finishes, so a failure returns null and never a partial string.
        	LogUtil.i(TAG, e.getLocalizedMessage());
        } finally {
        	if (bufferedReader != null) {
	        	try {
					bufferedReader.close();
				} catch (IOException e) {
					LogUtil.i(TAG, e.getLocalizedMessage());
				}
        	}
        }

        return fileString;
    }
}
