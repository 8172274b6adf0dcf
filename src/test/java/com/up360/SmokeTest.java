package com.up360;
import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.up360.parentsschool.android.activity.R;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void res() {
        assertEquals("家长学堂", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
