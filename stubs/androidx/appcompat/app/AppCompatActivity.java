// Stand-in for AppCompat's AppCompatActivity: a plain android.app.Activity. Callers override
// attachBaseContext and the lifecycle methods as public, which widening allows, so nothing is declared.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly here; AppCompat's AppCompatActivity extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
