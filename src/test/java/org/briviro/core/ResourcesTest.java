package org.briviro.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.moonic.shenma_dx.R;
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
}
