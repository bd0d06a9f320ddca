package com.lorvirio.guardbot.manager;

/**
 * One-way callback: the implementer decides what to do with sender and msg, and nothing is
 * returned.
 */
public interface IReportBack {

	/**
	 * <p>
	 * an interface used for reporting result from a callback from fragments or
	 * activities, or anything else too.
	 * </p>
	 * 
	 * <p>
	 * to use this callback to retrive values from the activiy you probably want
	 * to implement this within the activty and then pass it to the object that
	 * are going to do the work and retrive its values through the callback
	 * </p>
	 * 
	 * @param sender
	 *            string that represent the sender
	 * @param msg
	 *            message from sender
	 * */
	public abstract void reportBack(String sender, String msg);
}
