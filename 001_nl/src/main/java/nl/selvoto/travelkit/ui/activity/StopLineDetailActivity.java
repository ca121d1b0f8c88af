/*
 * Stop and line detail screen with an up button and a star menu item whose shown variant follows
 * the starred flag. Fragments plug in through setOptionsHandler to receive menu selections other
 * than home, and through setStarred to change the flag. Because setStarred or updateView can run
 * before the options menu exists, updateStarIcon posts a delayed StopLineDetailUpdater in that
 * case.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.Handler;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.kit.model.IntentAnimation;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuIds;

public class StopLineDetailActivity extends BaseModelActivity {

    public static final String TAG = StopLineDetailActivity.class.getSimpleName();
    /**
     * When set, it receives every menu selection except home, and its answer replaces the
     * superclass handling.
     */
    private ModelFragment optionsHandler;
    private Menu menu;
    private boolean starred = false;

    @SuppressWarnings("deprecation")
	@Override
	protected void setupView() {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(Layout.stopline_detail);
		
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
        // The progress spinner starts visible; requesting FEATURE_INDETERMINATE_PROGRESS before
        // setContentView is what lets this call show it.
        setSupportProgressBarIndeterminateVisibility(true);
	}

    @Override
    protected void updateView() {
        updateStarIcon();
    }

    @SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(MenuIds.stopline_detail, menu);
        // The menu is kept so that later setStarred calls can switch the star items.
        this.menu = menu;
        updateStarIcon();
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        finish();
	        return true;
		default:
            if (optionsHandler != null) {
                return optionsHandler.onOptionsItemSelected(item);
            }
	        return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.SLIDE_HORIZONTAL;
    }


    public void setOptionsHandler(ModelFragment handler) {
        optionsHandler = handler;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
        updateStarIcon();
    }

    /**
     * Exactly one of the two star items is visible: menu_starred when starred, menu_star
     * otherwise. Each call made while the menu is still null posts its own runnable 100 ms later
     * on the calling thread's Looper.
     */
    private void updateStarIcon() {
        if (menu != null) {
            if (starred) {
                menu.findItem(Id.menu_star).setVisible(false);
                menu.findItem(Id.menu_starred).setVisible(true);
            } else {
                menu.findItem(Id.menu_star).setVisible(true);
                menu.findItem(Id.menu_starred).setVisible(false);
            }
        } else {
            // The menu is not created yet, try again shortly
            Handler handler = new Handler();
            handler.postDelayed(new StopLineDetailUpdater(this), 100);
        }
    }

}
