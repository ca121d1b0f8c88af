package nl.selvoto.gbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.selvoto.travelkit.Layout;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstLayoutInflatesByItsHolderNumber() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("first", app.getResources().getResourceEntryName(Layout.first));
        View view = LayoutInflater.from(app).inflate(Layout.first, null);
        assertNotNull(view);
    }
}
