/*
 * Checks under Robolectric that the package's launch intent names LoginActivity, that the screen
 * built from that intent has its identifier and password fields, and that the notice dialog
 * containing "données" appears and closes.
 */
package com.tortavan.waptraining.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.tortavan.waptraining.R;
import com.tortavan.waptraining.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The manifest's launcher intent opens LoginActivity with its fields, under the personal-data notice. */
    @Test
    public void launcherOpensLogin() {
        // The intent comes from the package manager, so it reflects the manifest's launcher entry.
        // A change to the launcher activity there fails the class-name check on the next line.
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull((EditText) a.findViewById(R.id.editIdentLog));
        assertNotNull((EditText) a.findViewById(R.id.editPasswordLog));
        TestSupport.waitForDialog("données");
        TestSupport.closeDialog();
        // An empty dialog text after closeDialog shows that no other dialog is left open once the
        // notice is closed.
        assertEquals("", TestSupport.dialogText());
    }
}
