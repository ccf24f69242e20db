package com.dordario.motiontennis;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	@Test
	public void j1Start() {
		Host host = Host.launch(true);
		host.idle(3000);
		System.out.print(host.screen());
		assertNotNull(host.activity);
	}
}
