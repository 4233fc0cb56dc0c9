/*
 * Robolectric checks of the simple screens: the about screen's texts and back arrow, the feedback
 * screen's submit button, and where each button on the Mine screen leads. Views are found through
 * ResourceIds, and started activities are read as intents from Robolectric shadows, so they are
 * not launched. The one exception is PrivacyActivity, which is built from the last captured intent
 * to check the document it shows.
 */
package com.valdania.picture.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.activity.AboutUsActivity;
import com.valdania.picture.edit.activity.FeedbackActivity;
import com.valdania.picture.edit.activity.MineActivity;
import com.valdania.picture.edit.activity.PrivacyActivity;
import com.valdania.picture.edit.config.AppConfig;
import com.valdania.picture.edit.loginAndVip.model.User;
import com.valdania.picture.edit.loginAndVip.ui.RegisterActivity;
import com.valdania.picture.edit.loginAndVip.ui.UserActivity;
import com.valdania.picture.edit.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutShowsVersionServiceAndClosesOnBack() {
        // Runs before the screen is created, so whatever it loads is in place when onCreate reads
        // it.
        AppConfig.load();
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        QMUITopBarLayout topBar = about.findViewById(ResourceIds.topBar);
        assertEquals("关于我们", topBar.getTitleView().getText().toString());
        // The version text is compared literally, so changing the app version means changing this
        // test too.
        assertEquals("V1.1", ((TextView) about.findViewById(ResourceIds.appVersionText)).getText().toString());
        assertEquals("客服QQ: " + about.getString(R.string.customer_service_qq),
                ((TextView) about.findViewById(ResourceIds.customerServiceText)).getText().toString());
        // Only checks that the service-hours text contains the morning range, not the whole text.
        assertTrue(((TextView) about.findViewById(ResourceIds.serviceDescText)).getText().toString().contains("9:00-12:00"));
        // the back arrow shows on the white top bar and closes the screen
        View back = about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        // Starts from a white bitmap the size of the back button and draws the button onto it. A
        // red channel below 128 at the centre means something dark was drawn there; a missing or
        // white arrow would leave 255.
        Bitmap arrow = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        arrow.eraseColor(Color.WHITE);
        back.draw(new Canvas(arrow));
        assertTrue(Color.red(arrow.getPixel(back.getWidth() / 2, back.getHeight() / 2)) < 128);
        back.performClick();
        // isFinishing() shows that the click called finish().
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.findViewById(ResourceIds.feedbackSubmitText).performClick();
        // The toast text is compared literally.
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void mineButtonsOpenTheirScreensAndPrivacyShowsItsDocument() {
        // While logged out, the user button is expected to open registration; once a user is
        // saved, it is expected to open the user screen.
        UserManager.getInstance().logout();
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
        mine.findViewById(ResourceIds.qib_user).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        UserManager.getInstance().saveUser(new User());
        mine.findViewById(ResourceIds.qib_user).performClick();
        // Logging out before the assertion makes sure the saved user doesn't leak into later
        // tests, even when the assertion fails.
        UserManager.getInstance().logout();
        assertEquals(UserActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // Parallel arrays: clicking buttons[i] should start screens[i]. The last two both start
        // PrivacyActivity and differ only in the Type extra, which must equal i - 2, so privacy
        // gets 0 and agreement gets 1.
        int[] buttons = {ResourceIds.qib_feedback, ResourceIds.qib_about, ResourceIds.qib_privacy, ResourceIds.qib_agreement};
        Class<?>[] screens = {FeedbackActivity.class, AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        Intent agreement = null;
        for (int i = 0; i < buttons.length; i++) {
            mine.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(mine).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i >= 2) {
                assertEquals(i - 2, started.getIntExtra("Type", -1));
            }
            // After the loop this holds the last intent, the agreement's with Type 1.
            agreement = started;
        }
        // Built from that intent, PrivacyActivity must show the user agreement text.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, agreement).setup().get();
        assertEquals(privacy.getString(R.string.user_agreement),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }
}
