/*
 * Callbacks through which a restore reports its start, progress, state, stop and finish.
 */
package the.nuntius.ui2;

public interface RestoreCallback {
	void onStart();
	void onFinish();
	void setProgress(int progress);
	void onRestoreStateChanged(boolean state);
	
	void onStop();
	
	void release();
}
