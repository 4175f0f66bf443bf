// Stand-in for the WebRTC toolkit's owt.p2p.RemoteStream: keeps the sink its video is shown on
// (no media engine here).
package owt.p2p;

import org.webrtc.VideoSink;

public class RemoteStream extends owt.base.RemoteStream {
    private VideoSink sink;

    public void attach(VideoSink sink) {
        this.sink = sink;
    }

    public void detach(VideoSink sink) {
        if (this.sink == sink) {
            this.sink = null;
        }
    }

    public VideoSink getSink() {
        return sink;
    }
}
