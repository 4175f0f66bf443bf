// Stand-in for the WebRTC toolkit's owt.p2p.P2PClient (a media engine, not served): one peer
// connection channel that acts on the signaling it is given. No media flows here.
package owt.p2p;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class P2PClient {
    private final List<P2PClientObserver> observers = new ArrayList<>();
    public PeerConnectionChannel onePcChannel;

    public P2PClient(P2PClientConfiguration configuration) {
    }

    public void iniOnePeerConnection(String peerId) {
        onePcChannel = new PeerConnectionChannel();
    }

    public void addObserver(P2PClientObserver observer) {
        observers.add(observer);
    }

    public void stop() {
        if (onePcChannel != null) {
            onePcChannel.closed = true;
        }
    }

    public interface P2PClientObserver {
        void onServerDisconnected();

        void onStreamAdded(RemoteStream remoteStream);

        void onDataReceived(String peerId, String message);
    }

    public class PeerConnectionChannel {
        public final List<JSONObject> candidates = new ArrayList<>();
        boolean closed;

        /**
         * An offer whose SDP has a video section adds a remote stream; candidates are kept.
         */
        public void processSignalingMessage(JSONObject message) {
            if (closed) {
                return;
            }
            String type = message.optString("type");
            if ("offer".equals(type) && message.optString("sdp").contains("m=video")) {
                RemoteStream stream = new RemoteStream();
                for (P2PClientObserver observer : observers) {
                    observer.onStreamAdded(stream);
                }
            } else if ("candidates".equals(type)) {
                candidates.add(message);
            }
        }
    }
}
