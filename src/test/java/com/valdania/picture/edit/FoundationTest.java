package com.valdania.picture.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.activity.AboutUsActivity;
import com.valdania.picture.edit.activity.FeedbackActivity;
import com.valdania.picture.edit.activity.MineActivity;
import com.valdania.picture.edit.activity.PrivacyActivity;
import com.valdania.picture.edit.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void aboutShowsVersionServiceAndClosesOnBack() {
        AppConfig.load();
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        QMUITopBarLayout topBar = about.findViewById(ResourceIds.topBar);
        assertEquals("关于我们", topBar.getTitleView().getText().toString());
        assertEquals("V1.1", ((TextView) about.findViewById(ResourceIds.appVersionText)).getText().toString());
        assertEquals("客服QQ: " + about.getString(R.string.customer_service_qq),
                ((TextView) about.findViewById(ResourceIds.customerServiceText)).getText().toString());
        assertTrue(((TextView) about.findViewById(ResourceIds.serviceDescText)).getText().toString().contains("9:00-12:00"));
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.findViewById(ResourceIds.feedbackSubmitText).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void mineButtonsOpenTheirScreensAndPrivacyShowsItsDocument() {
        MineActivity mine = Robolectric.setupActivity(MineActivity.class);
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
            agreement = started;
        }
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, agreement).setup().get();
        assertEquals(privacy.getString(R.string.user_agreement),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }
}
