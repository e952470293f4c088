package smoke;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void name() { assertEquals("Live TV", RuntimeEnvironment.getApplication().getString(com.renritro.ibosston.R.string.app_name)); }
}
