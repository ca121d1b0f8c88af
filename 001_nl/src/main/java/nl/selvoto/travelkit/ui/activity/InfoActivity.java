package nl.selvoto.travelkit.ui.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;

/**
 * About the app: its version, who offers and who made it. Menu id 3 of the drawer.
 */
public class InfoActivity extends BaseTravelActivity {

    @Override
    protected void setupView() {
        setContentView(Layout.info_menu);
        setTitle(StringResourceIds.info_title);

        TextView versionText = (TextView) findViewById(Id.txtvVersionName);
        try {
            versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The own package is always installed.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected int getMenuIndex() {
        return 3;
    }
}
