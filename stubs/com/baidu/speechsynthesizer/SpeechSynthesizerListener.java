// Stand-in for Baidu's speech engine SDK: the callbacks the engine reports to, all on the main
// thread.
package com.baidu.speechsynthesizer;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public interface SpeechSynthesizerListener {
    void onStartWorking(SpeechSynthesizer synthesizer);

    void onSpeechStart(SpeechSynthesizer synthesizer);

    void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data, boolean last);

    void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress);

    void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress);

    void onSynthesizeFinish(SpeechSynthesizer synthesizer);

    void onSpeechPause(SpeechSynthesizer synthesizer);

    void onSpeechResume(SpeechSynthesizer synthesizer);

    void onSpeechFinish(SpeechSynthesizer synthesizer);

    void onCancel(SpeechSynthesizer synthesizer);

    void onError(SpeechSynthesizer synthesizer, SpeechError error);
}
