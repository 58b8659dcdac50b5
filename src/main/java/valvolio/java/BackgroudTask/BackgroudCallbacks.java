/*
 * Hooks that a BackgroudTask calls around its work: at start, for the work itself, at the end, and
 * on cancellation.
 */
package valvolio.java.BackgroudTask;

/**
 * BackgroudTask的回调：onStart和onEnd在UI线程，doWork在后台线程
 */
public interface BackgroudCallbacks {
	public void onStart(BackgroudTask task);

	public void doWork(BackgroudTask task);

	public void onEnd(BackgroudTask task);

	public void onCancel(BackgroudTask task);
}
