// Stand-in for Baidu's speech engine SDK: an error the engine reports to its listener.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
    public final int code;
    public final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeechError " + code + ": " + description;
    }
}
