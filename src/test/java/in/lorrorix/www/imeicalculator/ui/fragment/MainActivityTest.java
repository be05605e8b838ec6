/*
 * Checks that the manifest resolves the launcher intent to MainActivity and that, once started,
 * the fragment's fields point at the views of the shown layout.
 */
package in.lorrorix.www.imeicalculator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import in.lorrorix.www.imeicalculator.MainActivity;
import in.lorrorix.www.imeicalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsTheCalculator() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity reads the merged manifest, so this fails if the launcher filter moves to
        // another activity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        IMEICalculatorFragment fragment = (IMEICalculatorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // assertSame proves the fields hold the very views in this hierarchy, not views from
        // another inflation.
        assertSame(activity.findViewById(R.id.Imei_container), fragment.ImeiContainer);
        assertSame(activity.findViewById(R.id.scrollView), fragment.scrollView);
        assertSame(activity.findViewById(R.id.editTextIMEIEnter), fragment.editTextIMEIEnter);
        // Twelve children: one per mCalDigit label, because 0 is a separate Button.
        assertEquals(12, ((GridView) activity.findViewById(R.id.keypad)).getChildCount());
    }
}
