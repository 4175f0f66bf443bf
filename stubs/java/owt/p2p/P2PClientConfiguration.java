// Stand-in for the WebRTC toolkit's owt.p2p.P2PClientConfiguration: the video codecs to accept.
package owt.p2p;

import owt.base.VideoEncodingParameters;

import java.util.ArrayList;
import java.util.List;

public class P2PClientConfiguration {
    public final List<VideoEncodingParameters> videoParameters;

    private P2PClientConfiguration(List<VideoEncodingParameters> videoParameters) {
        this.videoParameters = videoParameters;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final List<VideoEncodingParameters> videoParameters = new ArrayList<>();

        public Builder addVideoParameters(VideoEncodingParameters parameters) {
            videoParameters.add(parameters);
            return this;
        }

        public P2PClientConfiguration build() {
            return new P2PClientConfiguration(videoParameters);
        }
    }
}
