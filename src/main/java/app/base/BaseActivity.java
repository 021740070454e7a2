package app.base;

import android.support.v7.app.AppCompatActivity;

/**
 * The activity the app's screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
