// Stand-in for the WebRTC toolkit's owt.base.MediaCodecs: codec names.
package owt.base;

public class MediaCodecs {
    public enum VideoCodec {
        H264,
        H265,
        VP8
    }
}
