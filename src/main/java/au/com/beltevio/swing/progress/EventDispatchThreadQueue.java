package au.com.beltevio.swing.progress;

import au.com.beltevio.patterns.ObjectDirectory;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

/**
 * <p> The job object. An instance of EventDispatchThreadProgress is a progress bar. The run() method, which
 * is repsonsble for the propagation of progress events, is run on the event dispatch thread. The
 * interface of this class allows the event dispatch thread queue to know try enqueue and run new
 * progress bar job objects once prior jobs are complete. This class is a singleton
 * implemented via an ObjectDirectory</p>
 * 
 */
public class EventDispatchThreadQueue implements Runnable{

	/**
	 * Key under which the single instance is stored on the ObjectDirectory, so it must not clash
	 * with other directory keys.
	 */
	public static String name(){
		return "event-dispatch-thread-queue";
	}

	/**
	 * <p> Get the singleton, creating it if it does not exist yet </p>
	 * 
	 * @return the singleton
	 */
	static public EventDispatchThreadQueue get(){
		Object o = ObjectDirectory.get(name());
		if(o == null){
			ObjectDirectory.put(name(), new EventDispatchThreadQueue());
		}
		return (EventDispatchThreadQueue) ObjectDirectory.get(name());
	}

	private ConcurrentLinkedQueue<EventDispatchThreadProgress> _queue = new ConcurrentLinkedQueue<EventDispatchThreadProgress>();
	private EventDispatchThreadProgress _current = null;

	/**
	 * <p> Start a new event dispatch thread job </p>
	 * 
	 * @param edtp the job
	 */
	static public void start(EventDispatchThreadProgress edtp){
		EventDispatchThreadQueue edtq = EventDispatchThreadQueue.get();
		edtq.enqueue(edtp);
	}

	/**
	 * <p> Enqueue an event dispatch thread job or run it if there is no current active job. </p>
	 * 
	 * @param edtp the event dispatch thread job
	 */
	public synchronized void enqueue(EventDispatchThreadProgress edtp){
		// While a job is active, new jobs wait. A job whose ID equals the last queued job's ID is
		// dropped, so repeated requests for the same job collapse into one.
		if(_current != null){
			// check last entry on the queue to see if it has the same id
			// if so this job should be dropped
			boolean enqueue = true;
			// Snapshot of the queue. The last element is the newest job, and an empty queue gives
			// tail -1, so no comparison is made.
			Object[] q = _queue.toArray();
			int tail = q.length-1;
			if(tail >= 0){
				EventDispatchThreadProgress edtp2 = (EventDispatchThreadProgress) q[tail];
				if(edtp.getID().equals(edtp2.getID()))enqueue = false;
			}
			if(enqueue)_queue.add(edtp);
		}
		else{
			_current = edtp;
			_current.start();
		}
		// Runs after both branches so a job that is already complete hands over to the next one
		// straight away.
		run();		
	}

	public synchronized void run(){
		if(_current == null){
			return;
		}
		// Queued jobs start one at a time in FIFO order, and a job starts only after the one
		// before it reports complete. Synchronized with enqueue, so a job queued from another
		// thread is never left behind while the current job is cleared.
		if(_current.isComplete()){
			if(!_queue.isEmpty()){
				_current = _queue.remove();
				_current.start();
			}
			else{
				_current = null;
			}
		}
		if(_current == null)return;

		// Posts itself again to the event dispatch thread, so completion is polled until no job
		// remains.
		SwingUtilities.invokeLater(this);

	}
}
