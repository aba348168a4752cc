/*
 * Lists the Android lifecycle callbacks an object can receive, from creation with a saved-state
 * Bundle to destruction.
 */
package lifecycle;

import android.os.Bundle;

public interface LifecycleListener {
    void onStart();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
