/*
 * The two volatile fields are the only channel between the worker thread and the event dispatch
 * thread. run polls them by requeueing itself rather than waiting, and it stops as soon as it sees
 * the completion flag.
 */
package au.com.beltevio.swing.progress;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * <p> A progress bar job for the {@link EventDispatchThreadQueue}. {@link #start()} runs the
 * job's {@link #work()} on a background thread, which reports its progress through
 * {@link #setProgress(int)}; {@link #run()}, on the event dispatch thread, copies that progress
 * into the bar until the work has ended. </p>
 * 
 */
@SuppressWarnings("serial")
public abstract class EventDispatchThreadProgress extends JProgressBar implements Runnable{

	private String _id;
	/**
	 * Both flags are volatile so the event dispatch thread sees the worker's latest writes without
	 * locking.
	 */
	private volatile int _progress = 0;
	private volatile boolean _complete = false;

	/**
	 * @param id the job's ID; a job queued right after another with the same ID is dropped
	 */
	public EventDispatchThreadProgress(String id){
		_id = id;
	}

	public String getID(){
		return _id;
	}

	/**
	 * <p> The job's work, run on a background thread </p>
	 */
	protected abstract void work();

	/**
	 * <p> Reports the work's progress; safe to call from any thread </p>
	 */
	public void setProgress(int progress){
		_progress = progress;
	}

	/**
	 * @return true once the work has ended, also when it threw
	 */
	public boolean isComplete(){
		return _complete;
	}

	public void start(){
		new Thread(new Runnable(){
			public void run(){
				try{
					work();
				}
				finally{
					// Setting the flag in finally means that a throwing work() still ends the
					// polling; the exception then ends the worker thread.
					_complete = true;
				}
			}
		}, _id).start();
		// Polling starts right after the thread is started, so the first pass may still show 0.
		SwingUtilities.invokeLater(this);
	}

	public void run(){
		// Read before the progress, so the last pass shows the final progress.
		boolean complete = _complete;
		setValue(_progress);
		// Each pass goes to the back of the event queue, so other events run between updates. Once
		// completion has been seen, no further pass is queued.
		if(!complete)SwingUtilities.invokeLater(this);
	}
}
