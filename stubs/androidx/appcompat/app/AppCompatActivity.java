package androidx.appcompat.app;

/**
 * Stand-in for AndroidX's AppCompatActivity, which Cordova 10 extends: the support library's
 * AppCompatActivity does the work.
 */
public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
