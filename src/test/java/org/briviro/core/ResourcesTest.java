/*
 * Checks that an app string resource and the device.properties asset both resolve through the
 * application context under the MIDP runner.
 */
package org.briviro.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.moonic.shenma_dx.R;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.briviro.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class ResourcesTest {
	@Test
	public void readsStringsThroughTheAppContext() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("确定要退出游戏吗？", context.getString(R.string.exit_dialog));
	}

	@Test
	public void readsAssetsThroughTheAppContext() throws Exception {
		Properties device = new Properties();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("device.properties")) {
			device.load(in);
		}
		// A width of 480 is the device width BriviroActivityTest expects, and key.SOFT2 -7 is the
		// code its Back key yields.
		assertEquals("480", device.getProperty("screen.width"));
		assertEquals("-7", device.getProperty("key.SOFT2"));
	}
}
