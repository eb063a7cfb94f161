package common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the screens that set a Toolbar as their action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
