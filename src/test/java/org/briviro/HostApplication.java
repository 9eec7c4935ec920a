package org.briviro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.briviro.core.BriviroApplication;
import org.briviro.core.BriviroService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The manifest's application with the part a phone's system plays: before BriviroApplication binds
 * BriviroService, the service is created and its binder handed to the binding, as Robolectric does
 * not start bound services by itself.
 */
public class HostApplication extends BriviroApplication {
	@Override
	public void onCreate() {
		Intent intent = new Intent(this, BriviroService.class);
		ServiceController<BriviroService> service = Robolectric.buildService(BriviroService.class, intent);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, BriviroService.class), service.get().onBind(intent));
		super.onCreate();
		service.create();
	}
}
