/*
 * Tests the rows of the mine tab. Each row must start its own screen. A picked head picture must
 * be saved as a JPEG, cached in MainActivity, uploaded, returned by a later login and shown on the
 * rank tab. It also tests what the user is told when the upload fails and when the account has
 * logged in on another phone. The Cloud rule gives each test a server that can be stopped and
 * started again.
 */
package com.ixvirex.chuanyin.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.antilost.BluetoothAntiLost;
import com.ixvirex.chuanyin.guidepage.PersonalTnformationSettingActivity;
import com.ixvirex.chuanyin.info.CityActivity;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.resideMenu.FrequentlyQuestionsActivity;
import com.ixvirex.chuanyin.resideMenu.SettingActivity;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import standin.Band;

@RunWith(FreshApp.class)
public class MineTabTest {
    /**
     * Tests register against this server, and the failure test stops and restarts it.
     */
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rowsOpenTheirScreens() {
        int[] rows = {R.id.mine_personal_information, R.id.mine_city, R.id.mine_anti_lost,
                R.id.mine_setting, R.id.mine_questions};
        Class<?>[] screens = {PersonalTnformationSettingActivity.class, CityActivity.class,
                BluetoothAntiLost.class, SettingActivity.class, FrequentlyQuestionsActivity.class};
        AppHost.loggedIn();
        Activity screen = null;
        // rows[i] pairs with screens[i], so the two arrays must stay in the same order.
        for (int i = 0; i < rows.length; i++) {
            Intent intent = AppHost.mineRow(rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is built from the exact intent the row produced, and it must not finish
            // itself on setup.
            screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
        // The last, the FAQ page, shows.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals("Frequently asked questions", title.getText().toString());
        assertTrue(title.isShown());
    }

    /** From the start: logged in, the band connected, the main screen. */
    private ActivityController<MainActivity> start() throws Exception {
        // The order matters: register the phone, log in with the IMEI, link the band, then open
        // the main screen.
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        AppHost.connect(new Band(AppHost.BAND));
        return AppHost.openMain();
    }

    /** Taps the head picture row; Android's picker answers with a 40 x 30 picture at a content uri. */
    private static void pick(ActivityController<MainActivity> main) {
        Intent picker = AppHost.mineRow(main.get(), R.id.mine_head_icon);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Each time the uri is opened, the resolver returns a fresh PNG stream, 40 x 30 px and
        // blank.
        shadowOf(main.get().getContentResolver()).registerInputStreamSupplier(picture, () -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            return new ByteArrayInputStream(png.toByteArray());
        });
        // Pausing before the result and resuming after it follows the real path of leaving for the
        // picker and coming back.
        main.pause();
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        main.resume();
    }

    @Test
    public void pickedHeadPictureIsUploadedAndShownOnTheRankTab() throws Exception {
        ActivityController<MainActivity> main = start();
        pick(main);
        AppHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.mine_head_icon_saved)));
        // The picture is written under the SD path at T-Band/download/temp/temp.jpg.
        byte[] jpeg = Files.readAllBytes(new File(Tools.getSDPath() + "/T-Band/download/temp/temp.jpg").toPath());
        // 0xFF 0xD8 is the JPEG start marker, so the picked PNG was re-encoded before saving.
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        // The static photo cache holds the same bytes as the saved file.
        assertArrayEquals(jpeg, MainActivity.photoCache);
        // The server holds the same bytes at the user's icon URL.
        assertArrayEquals(jpeg, new URL(Tools.getUserIconUrl()).openStream().readAllBytes());
        // Logging in from a second IMEI returns the new icon URL in the account.
        assertEquals(Tools.getUserIconUrl(), AppHost.loginElsewhere(AppHost.PHONE, "860000000000002").getString("icon"));
        main.get().findViewById(R.id.rank_layout).performClick();
        ImageView icon = (ImageView) main.get().findViewById(R.id.avator);
        // The rank tab's avatar is 40 px wide, the width of the picked picture.
        assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void headPictureUploadTellsAFailureAndALoginElsewhere() throws Exception {
        ActivityController<MainActivity> main = start();
        server.stop(); // the cloud can't be reached
        pick(main);
        // With no server, the upload ends in the failure toast.
        AppHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.mine_head_icon_failed)));
        server.start();
        // Once the account is logged in from another IMEI, the next upload gets the other-place
        // logout.
        AppHost.loginElsewhere(AppHost.PHONE, "860000000000002");
        pick(main);
        AppHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.account_other_place_logout)));
        // That logout opens the login screen and finishes the main screen.
        assertNotNull(AppHost.started(LoginActivity.class));
        assertTrue(main.get().isFinishing());
    }
}
