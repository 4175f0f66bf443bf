// Stand-in for the WebRTC toolkit's owt.base.ContextInitialization (a media engine, not served):
// keeps what it is given.
package owt.base;

import android.content.Context;

import org.webrtc.EglBase;

public class ContextInitialization {
    private Context context;
    private EglBase.Context encoderContext;
    private EglBase.Context decoderContext;

    public static ContextInitialization create() {
        return new ContextInitialization();
    }

    public ContextInitialization setApplicationContext(Context context) {
        this.context = context;
        return this;
    }

    public ContextInitialization setVideoHardwareAccelerationOptions(EglBase.Context encoderContext,
                                                                     EglBase.Context decoderContext) {
        this.encoderContext = encoderContext;
        this.decoderContext = decoderContext;
        return this;
    }

    public void initialize() {
    }
}
