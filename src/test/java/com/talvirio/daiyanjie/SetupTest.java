package com.talvirio.daiyanjie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
  @Test public void res() { assertTrue(RuntimeEnvironment.getApplication().getString(R.string.appurl).startsWith("http")); }
}
