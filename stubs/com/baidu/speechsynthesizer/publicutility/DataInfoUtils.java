// Stand-in for Baidu's speech engine SDK: checks an offline model file. The stand-in does no
// offline synthesis, so this only tells whether the file is there.
package com.baidu.speechsynthesizer.publicutility;

import java.io.File;

public class DataInfoUtils {
    public static boolean verifyDataFile(String path) {
        boolean present = new File(path).isFile();
        SpeechLogger.logD("data file " + path + (present ? " found" : " missing"));
        return present;
    }
}
