package me.nortavel.kit.sherlock;

/**
 * Base of the kit's activities (ModelActivity). The Sherlock API (getSupportActionBar,
 * getSupportMenuInflater, requestWindowFeature(long), the Sherlock menu callbacks) and the
 * RoboGuice injection come from SherlockRoboActivity, so kit fragments can attach to it.
 */
public abstract class BaseActivity extends SherlockRoboActivity {
}
