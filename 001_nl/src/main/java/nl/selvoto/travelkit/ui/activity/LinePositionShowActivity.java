/*
 * Hosts a line position fragment behind an action bar that shows an up button, an indeterminate
 * progress spinner, and either a star or a starred menu item. The starred flag is set from outside
 * through setStarred. updateStarMenu shows exactly one of the two star items. Because the menu
 * only exists after onCreateOptionsMenu, updateStarMenu reschedules itself through
 * UpdateViewRunnable every 100 ms until the menu is there.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.Handler;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuIds;
import nl.selvoto.travelkit.ui.fragment.LinePositionShowFragment;

public class LinePositionShowActivity extends BaseModelActivity {
    private Menu menu;
    private LinePositionShowFragment fragment;
    private boolean starred = false;
    
    @Override
    protected void setupView() {
        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(Layout.line_position_show);
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(MenuIds.stopline_detail, menu);
        
        // Keeping the menu here is what ends the retry loop in updateStarMenu.
        this.menu = menu;
        updateStarMenu();
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // Other items go to the fragment once setFragment has registered one, and the
                // fragment's return value is passed on unchanged.
                if (fragment != null) {
                    return fragment.onOptionsItemSelected(item);
                } else {
                    return super.onOptionsItemSelected(item);
                }
        }
    }
    
    @Override
    protected void updateView() {
        updateStarMenu();
    }
    
    public void setStarred(boolean starred) {
        this.starred = starred;
        updateStarMenu();
    }
    
    private void updateStarMenu() {
        // With no menu yet, new Handler() binds to the calling thread's looper, so this must run
        // on a looper thread such as the UI thread. The retry repeats until onCreateOptionsMenu
        // has stored the menu.
        if (menu != null) {
            if (starred) {
                menu.findItem(Id.menu_star).setVisible(false);
                menu.findItem(Id.menu_starred).setVisible(true);
            } else {
                menu.findItem(Id.menu_star).setVisible(true);
                menu.findItem(Id.menu_starred).setVisible(false);
            }
        } else {
            // Menu is not yet available, so try again shortly
            new Handler().postDelayed(new UpdateViewRunnable(this), 100L);
        }
    }
    
    public void setFragment(LinePositionShowFragment fragment) {
        this.fragment = fragment;
    }
}
