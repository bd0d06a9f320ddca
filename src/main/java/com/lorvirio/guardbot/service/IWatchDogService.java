/*
 * A single call takes an int action and returns a double, and it may throw RemoteException.
 */
package com.lorvirio.guardbot.service;

import android.os.RemoteException;

/**
 * The watchdog service's interface, as MainActivity calls it.
 */
public interface IWatchDogService {

    double getAction(int action) throws RemoteException;
}
