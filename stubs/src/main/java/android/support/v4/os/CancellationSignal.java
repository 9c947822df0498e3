// Stand-in for the support library's android.support.v4.os.CancellationSignal (not in support-v4 r7):
// hands on to the framework's android.os.CancellationSignal.
package android.support.v4.os;

public class CancellationSignal {
    private final android.os.CancellationSignal signal = new android.os.CancellationSignal();

    public void cancel() {
        signal.cancel();
    }

    public Object getCancellationSignalObject() {
        return signal;
    }
}
