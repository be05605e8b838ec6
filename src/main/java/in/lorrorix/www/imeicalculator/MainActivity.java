/*
 * Starts the app by adding IMEICalculatorFragment to the window's content view on first creation.
 */
package in.lorrorix.www.imeicalculator;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import in.lorrorix.www.imeicalculator.ui.fragment.IMEICalculatorFragment;

/**
 * The launcher activity: it hosts the calculator screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment itself, so adding one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new IMEICalculatorFragment())
                    .commit();
        }
    }
}
