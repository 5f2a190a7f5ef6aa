/*
 * Checks RatingDialog opened from MainActivity. rate calls onRate and returns the dialog
 * Robolectric recorded last. The tests cover star selection and the thank-you toast below five
 * stars, and the store link for five stars with and without the Play Store package installed. They
 * also check that a second launch of MainActivity shows the dialog once.
 */
package com.dralevio.offline.music.player.free;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dralevio.offline.music.player.free.dialog.RatingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating dialog from the drawer, and once on the second launch. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    /**
     * Index i holds the id of star i + 1.
     */
    private static final int[] STARS = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Dialog rate(MainActivity activity) {
        activity.onRate(null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void starsSelectUpToTappedAndFewerThanFiveThank() {
        MainActivity activity = host.start(MainActivity.class);
        Dialog dialog = rate(activity);
        dialog.findViewById(STARS[3]).performClick();
        // Tapping star 4 and then star 3 leaves only stars 1 to 3 selected, so the last tap sets
        // the count even when it is lower.
        dialog.findViewById(STARS[2]).performClick();
        for (int i = 0; i < 5; i++) assertEquals(i <= 2, dialog.findViewById(STARS[i]).isSelected());
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        // The expected toast text includes its leading space.
        assertEquals(" Thank You For Your Support", ShadowToast.getTextOfLatestToast());
        // Below five stars nothing is launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fiveStarsOpenBrowserOrStore() {
        MainActivity activity = host.start(MainActivity.class);
        String pkg = activity.getPackageName();
        Dialog dialog = rate(activity);
        // A five-star tap closes the dialog at once, without the positive button.
        dialog.findViewById(STARS[4]).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With no store app installed, the view intent opens the web page for the app's package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg), intent.getData());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once "com.android.vending" is installed, the intent uses the market: URI and targets
        // that package.
        shadowOf(activity.getPackageManager()).installPackage(store);
        rate(activity).findViewById(STARS[4]).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + pkg), intent.getData());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void shownOnceOnTheSecondLaunch() {
        host.start(MainActivity.class);
        // The first launch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        host.start(MainActivity.class);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof RatingDialog && second.isShowing());
        // Dismissing with the negative button ends the prompts: the third launch creates no new
        // dialog, so the latest one is still the same object.
        second.findViewById(R.id.negative).performClick();
        host.start(MainActivity.class);
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
