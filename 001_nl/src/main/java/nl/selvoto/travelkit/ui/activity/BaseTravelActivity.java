package nl.selvoto.travelkit.ui.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import me.nortavel.kit.model.IntentAnimation;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.MenuResIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.adapter.MenuAdapter;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;

/**
 * Base of the screens of the navigation drawer (the *_menu layouts). The layout of a subclass holds
 * a DrawerLayout with id android.R.id.background whose drawer is a ListView with id
 * android.R.id.list; the list shows the config's menu items with the one of this screen selected.
 */
public abstract class BaseTravelActivity extends BaseModelActivity {

    /**
     * Tab a screen opens on; written by the trip list for the settings screen.
     */
    public static final String TAB = BaseTravelActivity.class.getSimpleName() + ".tab";

    /**
     * Menu id of the drawer item that started a screen.
     */
    public static final String EXTRA_MENU_ID = BaseTravelActivity.class.getSimpleName() + ".menu_id";

    /**
     * The same extra under the name the drawer screens read it with.
     */
    public static final String EXTRA_MENU_ITEM_ID = EXTRA_MENU_ID;

    List<DrawerMenuItem> menuItems;
    DrawerMenuItem selectedItem;
    MenuAdapter menuAdapter;

    DrawerLayout drawerLayout;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    private CharSequence originalTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupView has set the content view by now.
        drawerLayout = (DrawerLayout) findViewById(android.R.id.background);
        drawerList = (ListView) findViewById(android.R.id.list);
        if (drawerLayout != null && drawerList != null) {
            setupDrawer();
        }
    }

    protected void setupDrawer() {
        originalTitle = getSupportActionBar().getTitle();
        setupMenuList();

        drawerToggle = new MenuDrawerToggle(this, drawerLayout, DrawableIds.ic_navigation_drawer,
                StringResourceIds.drawer_open, StringResourceIds.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The company logo is shown only on API 14 to 16. Other versions get a transparent icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            getSupportActionBar().setIcon(DrawableIds.ic_company_logo);
        } else {
            getSupportActionBar().setIcon(android.R.color.transparent);
        }

        drawerList.setOnItemClickListener(new MenuItemClickListener(this));
    }

    /**
     * Fills the drawer from the config and selects the item of this screen.
     */
    private void setupMenuList() {
        menuItems = TravelkitConfig.getInstance().getMenuItems();

        long menuId = getMenuIndex();
        for (DrawerMenuItem item : menuItems) {
            if (item.getId() == menuId) {
                item.setDefaultSelected(true);
                item.setSelected(true);
                selectedItem = item;
                break;
            }
        }
        drawerList.setDivider(null);
        drawerList.setDividerHeight(0);
        menuAdapter = new MenuAdapter(this, menuItems, null);
        drawerList.setAdapter(menuAdapter);
    }

    /**
     * Menu id of this screen: the one the drawer started it with, 1 (the planner) by default.
     */
    protected int getMenuIndex() {
        return getIntent().getIntExtra(EXTRA_MENU_ITEM_ID, 1);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title and the selection go back to this screen's own, so a drawer tap that was
        // left half-way does not stay visible.
        if (originalTitle != null) {
            getSupportActionBar().setTitle(originalTitle);
            setupMenuList();
        }
        onResumeRefresh();
        startBackgroundTasks();
    }

    /**
     * Called on every resume, after the drawer is rebuilt.
     */
    protected void onResumeRefresh() {
    }

    /**
     * Called on every resume; screens start the work they keep up to date in the background.
     */
    protected void startBackgroundTasks() {
    }

    final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerList);
    }

    final void closeDrawer() {
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, its own menu replaces the items of the screen.
        if (isDrawerOpen()) {
            getSupportMenuInflater().inflate(MenuResIds.menu_for_drawer_open, menu);
        } else {
            createOptionsMenu(menu);
        }
        return true;
    }

    /**
     * Builds the menu of the screen; by default through inflateMenu.
     */
    public void createOptionsMenu(Menu menu) {
        inflateMenu(menu);
    }

    public void inflateMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                drawerLayout.openDrawer(drawerList);
            }
            return true;
        }
        if (TravelkitConfig.getInstance().getUi().handleMenuItem(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.NONE;
    }
}
