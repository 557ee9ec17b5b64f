/*
 * UI tests of the Me tab and the photo wall behind it. Each test first builds its data by backend
 * calls, such as star ratings, gifts, photos and a post. It then logs in, reaches the Me page
 * through meTab, and waits on the page's views until the loaded values show. photoWall drives
 * uploads from the gallery and the delete in edit mode, checking the wall's title, rows and
 * backend count, then the Me page's thumbnails. othersPhotoWall reaches another user's wall
 * through their profile, and XyxTest supplies the party, rich, post and tab helpers used here.
 */
package com.rennevex.ezhuanjiao.ui;

import android.view.View;
import android.widget.ImageView;

import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.models.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;

import static com.rennevex.ezhuanjiao.AppHost.image;
import static com.rennevex.ezhuanjiao.AppHost.rows;
import static com.rennevex.ezhuanjiao.AppHost.text;
import static org.junit.Assert.assertEquals;

/** Me jobs: my profile summary, my photo wall. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    @Rule
    public final TestRule host = AppHost.host();

    /** The Me tab shows my name, stars, gold and the counts of my gifts, parties and photos. */
    @Test
    public void profileSummary() throws Exception {
        // me is created with 1 and fan with 0; me's sex icon must then be R.mipmap.female.
        User me = Backend.newUser("我自己", 1), fan = Backend.newUser("粉丝", 0);
        // A party between the two is made first, since the rating names its partyId; 4 stars give
        // the (4.0) text, with the fourth star lit and the fifth not.
        Backend.ok("userController/giveStarComment", "partyId", XyxTest.party(me, fan), "userId", me.id, "partnerId", fan.id, "count", 4, "comment", "好");
        XyxTest.rich(fan);
        // One gift of giftId 1 makes the gift count read 1.
        Backend.ok("giftController/giveGift", "userId", fan.id, "token", fan.token, "touserId", me.id, "giftId", 1, "giftcount", 1);
        // One 64×48 PNG, sent Base64 encoded, makes the photo wall show and hides the no-photo
        // text.
        Backend.ok("photoWallController/uploadPhoto", "userId", me.id, "token", me.token, "img", Base64.getEncoder().encodeToString(AppHost.png(64, 48)));
        View page = meTab(AppHost.login(me));
        // Waits on all three at once, since each one loads on its own.
        AppHost.waitFor("the counts", () -> text(page, R.id.frag_me_txt_giftnum).equals("1") && text(page, R.id.frag_me_txt_partyrecord).equals("1")
                && page.findViewById(R.id.frag_me_linear_photowall).getVisibility() == View.VISIBLE);
        // Four texts joined by spaces; the sign is the text shown for a user who has set none.
        assertEquals("我自己 50 (4.0) 此人很懒，什么都没有留下~", text(page, R.id.frag_me_txt_name) + " " + text(page, R.id.frag_me_txt_gold) + " "
                + text(page, R.id.frag_me_txt_starnum) + " " + text(page, R.id.frag_me_txt_sign));
        assertEquals(R.mipmap.ic_comment_star_selected, image(page, R.id.frag_me_image_star4));
        assertEquals(R.mipmap.ic_comment_star, image(page, R.id.frag_me_image_star5));
        assertEquals(R.mipmap.female, image(page, R.id.frag_me_image_sex));
        assertEquals(View.GONE, page.findViewById(R.id.frag_me_txt_photonull).getVisibility());
    }

    /** Me → 照片墙: two pictures from the gallery are uploaded; in 编辑 one is ticked and deleted; Me follows. */
    @Test
    public void photoWall() throws Exception {
        User me = Backend.newUser("摄影师", 0);
        // The files are named after the phone, so each run's pictures are its own.
        File a = AppHost.picture("wa" + me.phone), b = AppHost.picture("wb" + me.phone);
        View page = meTab(AppHost.login(me));
        AppHost.waitFor("no photos yet", () -> page.findViewById(R.id.frag_me_txt_photonull).getVisibility() == View.VISIBLE);
        AppHost.tap(page.findViewById(R.id.frag_me_relative_photo));
        PhotoWallActivity wall = AppHost.screen(PhotoWallActivity.class);
        View list = wall.findViewById(R.id.act_photowall_recycler);
        AppHost.tap(wall.findViewById(R.id.act_photowall_btn_upload));
        // Hands the two files back as the gallery's picked result for the upload just started.
        AppHost.pick(a, b);
        // The wall must be on top again, titled with the count 2 and showing two rows.
        AppHost.waitFor("two photos", () -> AppHost.top() == wall && text(wall, R.id.act_base_txt_title).equals("照片墙(2)") && rows(list).size() == 2);
        AppHost.waitFor("Me showing them", () -> page.findViewById(R.id.frag_me_linear_photowall).getVisibility() == View.VISIBLE);

        // performClick on the right-hand text enters edit mode, and its label turns to 取消.
        wall.findViewById(R.id.act_base_txt_right).performClick();
        assertEquals("取消", text(wall, R.id.act_base_txt_right));
        // Only the first row is ticked, so exactly one photo is deleted.
        rows(list).get(0).findViewById(R.id.item_act_photowall_image_check).performClick();
        AppHost.tap(wall.findViewById(R.id.act_photowall_btn_delete));
        AppHost.waitFor("one photo left", () -> text(wall, R.id.act_base_txt_title).equals("照片墙(1)"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server now holds one photo for me.
        assertEquals(1, Backend.ok("photoWallController/getMyPhotoWall", "userId", me.id).getAsJsonArray().size());
        // Edit mode ends after the delete, with the label back to 编辑.
        assertEquals("编辑", text(wall, R.id.act_base_txt_right));
        AppHost.tap(wall.findViewById(R.id.act_base_linear_left));
        AppHost.waitFor("Me showing one photo", () -> AppHost.top() instanceof MainActivity && ((ImageView) page.findViewById(R.id.frag_me_image_photo1)).getDrawable() != null);
        // Half a second more, so that a late load would already have filled photo2 before it is
        // checked empty.
        AppHost.run(500);
        assertEquals(null, ((ImageView) page.findViewById(R.id.frag_me_image_photo2)).getDrawable());
    }

    /** The user leaves the app while Me's photo wall loads: the reply that comes later is dropped. */
    @Test
    public void leaveWhilePhotoWallLoads() throws Exception {
        User me = Backend.newUser("早走的", 0);
        Backend.ok("photoWallController/uploadPhoto", "userId", me.id, "token", me.token, "img", Base64.getEncoder().encodeToString(AppHost.png(64, 48)));
        View page = meTab(AppHost.login(me));
        // The photo must have loaded once before the late reply is simulated.
        AppHost.waitFor("the photo", () -> page.findViewById(R.id.frag_me_linear_photowall).getVisibility() == View.VISIBLE);
        // A PHOTO_WALL_BACK event with a null payload is posted, then the app is reset and run for
        // 3000 ms; no assertion follows, so the test fails only if something is thrown meanwhile.
        EventBus.getDefault().post(new StringEvent(null, EventBusMsgType.PHOTO_WALL_BACK));
        AppHost.reset();
        AppHost.run(3000);
    }

    /** Another user's photo wall, opened from that user's profile, shows their photos with no upload, delete or 编辑. */
    @Test
    public void othersPhotoWall() throws Exception {
        User me = Backend.newUser("访客", 0), him = Backend.newUser("他", 1);
        Backend.ok("photoWallController/uploadPhoto", "userId", him.id, "token", him.token, "img", Base64.getEncoder().encodeToString(AppHost.png(64, 48)));
        // The post's title carries my phone number, so its row is unique in the feed.
        XyxTest.post(him, "他的" + me.phone);
        View xyx = XyxTest.xyxTab(AppHost.login(me));
        // Tapping the poster's icon opens his profile.
        AppHost.row(xyx.findViewById(R.id.frag_xyx_recycler), "他的" + me.phone).findViewById(R.id.item_frag_xyx_image_icon).performClick();
        AppHost.tap(AppHost.screen(HomePageActivity.class).findViewById(R.id.act_homepage_linear_photowall));
        PhotoWallActivity wall = AppHost.screen(PhotoWallActivity.class);
        AppHost.waitFor("his photo", () -> text(wall, R.id.act_base_txt_title).equals("照片墙(1)") && rows(wall.findViewById(R.id.act_photowall_recycler)).size() == 1);
        // On another user's wall, the upload and delete buttons and the right-hand 编辑 are all
        // GONE.
        assertEquals(View.GONE, wall.findViewById(R.id.act_photowall_btn_upload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.act_photowall_btn_delete).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.act_base_txt_right).getVisibility());
    }

    /**
     * The view AppHost.tab returns for MeFragment after selecting the act_main_linear_zdf tab.
     */
    static View meTab(MainActivity main) {
        return AppHost.tab(main, R.id.act_main_linear_zdf, MeFragment.class);
    }
}
