/*
 * Creates the phone instance and a database content provider when the process starts, and hands
 * both out through the AbtoApplicationInterface getters. Both fields stay null until onCreate has
 * run.
 */
package org.welrivel.sdk;

import android.app.Application;
import android.content.ContentProvider;
import android.os.RemoteException;

import org.welrivel.db.DBProvider;

public class AbtoApplication extends Application implements AbtoApplicationInterface {
	private AbtoPhone abtoPhone;
	private ContentProvider dbProvider;

	public static final String BUILD = "20200611";


	@Override
	public void onCreate() {
		super.onCreate();

		abtoPhone = AbtoPhone.init(this);

		dbProvider = new DBProvider(this);
		// The provider is constructed directly, so its onCreate is invoked here by hand before
		// getContentProvider hands it out.
		dbProvider.onCreate();
	}

	@Override
	public ContentProvider getContentProvider() {
		return dbProvider;
	}

	@Override
	public void onTerminate() {
		try {
			// A RemoteException from destroy is only logged, so super.onTerminate still runs.
			abtoPhone.destroy();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onTerminate();
	}
	
	@Override
	public AbtoPhone getAbtoPhone() {
		return abtoPhone;
	}
}
