// Stand-in for the WebRTC toolkit's owt.base.RemoteStream: a received stream and its observers.
package owt.base;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteStream {
    protected final List<StreamObserver> observers = new ArrayList<>();

    public void addObserver(StreamObserver observer) {
        observers.add(observer);
    }

    public interface StreamObserver {
        void onEnded();

        void onUpdated();
    }
}
