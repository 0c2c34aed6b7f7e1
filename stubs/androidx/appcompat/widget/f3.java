// Stand-in for a shortened androidx.appcompat name: the Runnable posted to the main looper that
// runs its task.
package androidx.appcompat.widget;

public final class f3 implements Runnable {
    private final int kind;
    private final Runnable task;

    public f3(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
