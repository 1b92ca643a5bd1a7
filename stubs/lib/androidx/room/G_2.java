// Stand-in for Room's transaction executor: a() schedules the next queued task.
package androidx.room;

public class G_2 {
    public int scheduled;

    public synchronized void a() {
        scheduled++;
    }
}
