// Stand-in for the WebRTC toolkit's owt.base.ContextInitialization (a media engine, not served):
// there is no engine to set up here.
package owt.base;

import android.content.Context;

import org.webrtc.EglBase;

public class ContextInitialization {
    public static ContextInitialization create() {
        return new ContextInitialization();
    }

    public ContextInitialization setApplicationContext(Context context) {
        return this;
    }

    public ContextInitialization setVideoHardwareAccelerationOptions(EglBase.Context encoderContext,
                                                                     EglBase.Context decoderContext) {
        return this;
    }

    public void initialize() {
    }
}
