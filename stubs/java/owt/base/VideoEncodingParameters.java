// Stand-in for the WebRTC toolkit's owt.base.VideoEncodingParameters: the codec to offer.
package owt.base;

public class VideoEncodingParameters {
    public final MediaCodecs.VideoCodec codec;

    public VideoEncodingParameters(MediaCodecs.VideoCodec codec) {
        this.codec = codec;
    }
}
