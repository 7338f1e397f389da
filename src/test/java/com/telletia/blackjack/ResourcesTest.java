package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.admob.android.ads.AdView;
import com.telletia.blackjack.components.GameView;
import com.telletia.blackjack.components.HelpWebView;
import com.telletia.blackjack.components.RPCLeaderBoardRatingView;
import com.telletia.blackjack.components.RPCRatingBarView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void settingsAreReadThroughThePinnedAttrIds() throws Exception {
        assertEquals("localhost", res.getString(R.attr.SERVER_ADDRESS));
        assertEquals(9500, res.getInteger(R.attr.SERVER_PORT));
        // every other upper-case attr is a layout integer read with getInteger
        List<String> strings = Arrays.asList("SERVER_ADDRESS", "DEFAULT_SERVER_ADDRESS", "CLIENT_NAME", "SCREEN_SIZE",
                "FB_APP_ID", "PAYPAL_APPLICATION_ID");
        for (Field f : R.attr.class.getFields()) {
            if (f.getName().equals(f.getName().toUpperCase()) && !strings.contains(f.getName())) {
                res.getInteger(f.getInt(null));
            }
        }
    }

    /**
     * GameView (needs its GameActivity) and HelpWebView (needs the data store) are inflated as their base
     * classes; their XML constructors are checked by reflection. The other custom views inflate for real.
     */
    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() throws Exception {
        for (Class<?> c : new Class<?>[] {GameView.class, HelpWebView.class, RPCRatingBarView.class,
                RPCLeaderBoardRatingView.class, AdView.class}) {
            c.getConstructor(Context.class, AttributeSet.class);
        }
        LayoutInflater inf = LayoutInflater.from(app).cloneInContext(app);
        inf.setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context c, AttributeSet a) {
                return onCreateView(name, c, a);
            }

            public View onCreateView(String name, Context c, AttributeSet a) {
                return name.equals(GameView.class.getName()) ? new SurfaceView(c, a)
                        : name.equals(HelpWebView.class.getName()) ? new WebView(c, a) : null;
            }
        });
        int list = android.R.id.list, empty = android.R.id.empty;
        int[] headerScreens = {R.layout.listlayout_with_playerinfo_header, R.layout.player_info_list_layout,
                R.layout.change_nickname_layout, R.layout.change_password_layout, R.layout.register_complete_layout,
                R.layout.more_games_layout, R.layout.rank_draw_layout, R.layout.tabs_list_layout};
        for (int layout : headerScreens) {
            check(inf, layout, R.id.UpperBar, ViewStub.class, R.id.TextBackground, TextView.class);
        }
        View header = check(inf, R.layout.change_nickname_layout, R.id.Title, TextView.class,
                R.id.NewNickNameEditText, EditText.class, R.id.BtnChangeNickName, Button.class,
                R.id.AbusiveWordsText, TextView.class);
        ((ViewStub) header.findViewById(R.id.UpperBar)).inflate();
        check(header, R.id.PlayerTitleInfo, View.class, R.id.PlayerImage, ImageView.class, R.id.PlayerName, TextView.class,
                R.id.GoldBalance, TextView.class, R.id.RPCPlayerRank, RPCRatingBarView.class, R.id.PlayerPositionText,
                TextView.class, R.id.PlayerPositionValue, TextView.class, R.id.SettingsBtnTop, Button.class,
                R.id.BackBtnTop, Button.class);
        assertTrue(header.findViewById(R.id.RPCPlayerRank).getParent() instanceof RelativeLayout);

        check(inf, R.layout.listlayout_with_playerinfo_header, R.id.LogoBackground, ImageView.class,
                R.id.Help_WebView, WebView.class, list, ListView.class);
        check(inf, R.layout.player_info_list_layout, empty, TextView.class, R.id.Tab1Btn, ToggleButton.class,
                R.id.Tab2Btn, ToggleButton.class, list, ListView.class);
        check(inf, R.layout.tabs_list_layout, empty, TextView.class, R.id.Tab1Btn, ToggleButton.class,
                R.id.Tab2Btn, ToggleButton.class, R.id.Tab3Btn, ToggleButton.class, R.id.BottomBg, View.class,
                list, ListView.class);
        check(inf, R.layout.change_password_layout, R.id.Title, TextView.class, R.id.NewCodeText, TextView.class,
                R.id.NewCodeEditText, EditText.class, R.id.VerifyCodeText, TextView.class,
                R.id.VerifyCodeEditText, EditText.class, R.id.btnChangePinCode, Button.class);
        check(inf, R.layout.register_complete_layout, R.id.TextComplete, TextView.class, empty, TextView.class,
                list, ListView.class);
        check(inf, R.layout.more_games_layout, empty, TextView.class, list, ListView.class);
        check(inf, R.layout.rank_draw_layout, R.id.RankDrawText, TextView.class, R.id.BtnPostComment, Button.class);
        check(inf, R.layout.login_register_list_layout, R.id.LogoBackground, ImageView.class,
                R.id.BackBtnTop, Button.class, list, ListView.class);
        check(inf, R.layout.list_item_button, R.id.list_item_title, TextView.class);
        check(inf, R.layout.login_reg_options_layout, R.id.OrText, TextView.class, R.id.RegularDesc, TextView.class,
                R.id.LogoBackground, ImageView.class, R.id.BtnFacebook, ImageButton.class,
                R.id.BtnRegular, Button.class, R.id.BackBtnTop, Button.class);
        View login = check(inf, R.layout.login_layout, R.id.TextBackground, TextView.class, R.id.LoginText,
                TextView.class, R.id.EmailText, TextView.class, R.id.EmailEditText, EditText.class,
                R.id.EmailDropDown, Spinner.class, R.id.PasswordText, TextView.class, R.id.PasswordEditText,
                EditText.class, R.id.ForgotPasswordText, Button.class, R.id.BtnLogin, Button.class);
        // the spinner shows only once accounts arrive
        assertEquals(View.GONE, login.findViewById(R.id.EmailDropDown).getVisibility());
        check(inf, R.layout.registration_layout, R.id.TextBackground, TextView.class, R.id.EmailText, TextView.class,
                R.id.EmailEditText, EditText.class, R.id.EmailDropDown, Spinner.class, R.id.GenderRadio,
                RadioGroup.class, R.id.GenderText, TextView.class, R.id.Male, RadioButton.class, R.id.Female,
                RadioButton.class, R.id.ScreenNameText, TextView.class, R.id.ScreenNameEditText, EditText.class,
                R.id.PasswordText, TextView.class, R.id.PasswordEditText, EditText.class, R.id.RepasswordText,
                TextView.class, R.id.RepasswordEditText, EditText.class, R.id.btnRegister, Button.class);
        check(inf, R.layout.forgot_password_layout, R.id.TextBackground, TextView.class, R.id.EmailText,
                TextView.class, R.id.EmailEditText, EditText.class, R.id.EmailDropDown, Spinner.class,
                R.id.btnRecover, Button.class);
        check(inf, R.layout.set_profile_image, R.id.TextBackground, TextView.class, R.id.Title, TextView.class,
                R.id.FacebookDesc, TextView.class, R.id.GalleryImages, Gallery.class, R.id.SetProfileImageBtn,
                Button.class, R.id.SkipSetImageBtn, Button.class, R.id.MySelectedImage, ImageView.class,
                R.id.BtnFacebook, ImageButton.class);
        check(inf, R.layout.buddy_info_row, R.id.PlayerName, TextView.class, R.id.PlayerImage, ImageView.class,
                R.id.GoldBalance, TextView.class, R.id.PositionText, TextView.class, R.id.Position, TextView.class,
                R.id.RPCLeaderRank, RPCLeaderBoardRatingView.class, R.id.PlayerExperienceText, TextView.class);
        check(inf, R.layout.registration_option_row, R.id.OptionName, TextView.class, R.id.OptionBtn, Button.class,
                R.id.CheckImage, ImageView.class);
        check(inf, R.layout.more_game_row, R.id.GameIcon, ImageView.class, R.id.GameDescriptions, TextView.class,
                R.id.DownloadBtn, Button.class);
        check(inf, R.layout.buy_chip_row, R.id.BuyChipRowIcon, ImageView.class, R.id.BuyChipRowText, TextView.class,
                R.id.BuyChipsStarText, TextView.class, R.id.BuyChipsStar, ImageView.class, R.id.BuyChipBtn,
                TextView.class);
        check(inf, R.layout.custom_dialog, R.id.message, TextView.class);
        LayoutInflater dialog = inf.cloneInContext(new ContextThemeWrapper(app, R.style.CustomDialog));
        check(dialog, R.layout.congrats_popup_dialog, R.id.title, TextView.class, R.id.message, TextView.class,
                R.id.positiveButton, Button.class, R.id.negativeButton, Button.class);
        check(dialog, R.layout.game_popup_dialog, R.id.Game_popup_BG, ImageView.class, R.id.Game_popup_image,
                ImageView.class, R.id.Game_popup_text, TextView.class, R.id.Title, TextView.class,
                R.id.ButtonLeft, Button.class, R.id.ButtonRight, Button.class);

        View game = check(inf, R.layout.game_layout, R.id.GameView, SurfaceView.class, R.id.top_bar_bg,
                ImageView.class, R.id.Help_WebView, WebView.class, R.id.bet_text, TextView.class, R.id.win_text,
                TextView.class, R.id.bet_bar, LinearLayout.class, R.id.top_bar_menu, View.class,
                R.id.first_bet_button, ImageView.class, R.id.second_bet_button, ImageView.class,
                R.id.third_bet_button, ImageView.class, R.id.fourth_bet_button, ImageView.class,
                R.id.fifth_bet_button, ImageView.class, R.id.insurance_Chip, ImageView.class,
                R.id.BackBtnTopMenu, ImageButton.class, R.id.AdmobView, AdView.class, R.id.bet_amount,
                TextView.class, R.id.win_amount, TextView.class, R.id.your_balance_amount, TextView.class);
        // the code gives these RelativeLayout params, and rules BELOW top_bar_menu to the last two
        View topBar = game.findViewById(R.id.top_bar_menu);
        assertTrue(game.findViewById(R.id.bet_text).getParent() instanceof RelativeLayout);
        assertTrue(game.findViewById(R.id.win_text).getParent() instanceof RelativeLayout);
        assertTrue(topBar.getParent() instanceof RelativeLayout);
        assertEquals(topBar.getParent(), game.findViewById(R.id.bet_bar).getParent());
        assertEquals(topBar.getParent(), game.findViewById(R.id.insurance_Chip).getParent());
        ((ViewStub) game.findViewById(R.id.PlayerInfo)).inflate();
        check(game, R.id.gamesPlayedText, TextView.class, R.id.gamesWonText, TextView.class, R.id.gamesBJText,
                TextView.class, R.id.WinPercentageText, TextView.class, R.id.PlayerName, TextView.class,
                R.id.PlayerImage, ImageView.class, R.id.balanceStatsText, TextView.class, R.id.RankCrown,
                RPCLeaderBoardRatingView.class, R.id.gamesPlayed, TextView.class, R.id.gamesWon, TextView.class,
                R.id.gamesBJ, TextView.class, R.id.WinPercentage, TextView.class, R.id.ExperienceText, TextView.class,
                R.id.closeDialogBtn, Button.class);

        PopupMenu menu = new PopupMenu(app, new View(app));
        menu.getMenuInflater().inflate(R.menu.game_menu, menu.getMenu());
        for (int id : new int[] {R.id.stats_menu, R.id.buy_chips_menu, R.id.help_menu, R.id.sound_on_off, R.id.exit_menu}) {
            assertNotNull(res.getResourceEntryName(id), menu.getMenu().findItem(id));
        }
    }

    /** The table draws these bitmaps in frames and slots whose sizes the code derives from them. */
    @Test
    public void tableBitmapsHaveTheFramesAndSlotsTheTableImplies() {
        int[] bg = size(R.drawable.game_bg), panel = size(R.drawable.bet_command_bg);
        assertTrue(bg[1] > bg[0]);
        assertEquals(bg[0], panel[0]);
        int[] slots = {R.drawable.btn_split, R.drawable.btn_hit, R.drawable.btn_stay, R.drawable.btn_double};
        int slotsWidth = 0;
        for (int id : slots) {
            slotsWidth += size(id)[0];
            assertEquals(panel[1], size(id)[1]);
        }
        assertEquals(bg[0], slotsWidth);
        int[] left = size(R.drawable.big_left_btn), right = size(R.drawable.big_right_btn);
        assertEquals(size(R.drawable.btn_split)[0] + size(R.drawable.btn_hit)[0], left[0]);
        assertEquals(size(R.drawable.btn_stay)[0] + size(R.drawable.btn_double)[0], right[0]);
        assertArrayEquals(left, size(R.drawable.btn_clear), size(R.drawable.btn_yes));
        assertArrayEquals(right, size(R.drawable.btn_deal), size(R.drawable.btn_no));
        int[][] pressed = {{R.drawable.btn_split, R.drawable.btn_split_clicked}, {R.drawable.btn_hit, R.drawable.btn_hit_clicked},
                {R.drawable.btn_stay, R.drawable.btn_stay_clicked}, {R.drawable.btn_double, R.drawable.btn_double_clicked},
                {R.drawable.btn_deal, R.drawable.btn_deal_clicked}, {R.drawable.btn_clear, R.drawable.btn_clear_clicked},
                {R.drawable.btn_yes, R.drawable.btn_yes_clicked}, {R.drawable.btn_no, R.drawable.btn_no_clicked},
                {R.drawable.big_left_btn, R.drawable.big_left_btn_clicked}, {R.drawable.big_right_btn, R.drawable.big_right_btn_clicked},
                {R.drawable.sum_bubble, R.drawable.sum_bubble_turn}, {R.drawable.experience_empty_bar, R.drawable.experience_fill_bar}};
        for (int[] p : pressed) {
            assertArrayEquals(size(p[0]), size(p[1]));
        }
        assertEquals(panel[1], size(R.drawable.insurance_popup_bg)[1]);
        assertTrue(size(R.drawable.preloader_ball_of_light)[0] < size(R.drawable.preloader_box)[0]);
        int[] centre = size(R.drawable.pot_center_bg);
        assertEquals(centre[1], size(R.drawable.pot_left_bg)[1]);
        assertEquals(centre[1], size(R.drawable.pot_right_bg)[1]);
        assertTrue(size(R.drawable.pot_left_bg)[0] + size(R.drawable.pot_right_bg)[0] <= res.getInteger(R.attr.POT_MIN_WIDTH));
        for (String twin : new String[] {"", "large_"}) {
            int[] card = frame(twin + "card_table_bg", 5), suit = frame(twin + "card_table_shapes", 4);
            int[] red = frame(twin + "card_table_red_number", 13), black = frame(twin + "card_table_black_number", 13);
            assertArrayEquals(red, black);
            assertTrue(suit[0] + red[0] <= card[0] && suit[1] + red[1] <= card[1]);
        }
        frame("zitones_strip", 8);
        assertTrue(frame("crowns", 9)[1] <= size(R.drawable.experience_empty_bar)[1]);
        for (int id : new int[] {R.drawable.silhouette_small, R.drawable.download_game_icon, R.drawable.win_strip,
                R.drawable.push_strip, R.drawable.bust_strip, R.drawable.blackjack_strip, R.drawable.seven_cards_split_image,
                R.drawable.eight_cards_stay_image, R.drawable.nine_cards_hand_image, R.drawable.large_game_bg}) {
            size(id);
        }
    }

    private View check(LayoutInflater inf, int layout, Object... idsAndTypes) {
        View root = inf.inflate(layout, new FrameLayout(app), false);
        return check(root, idsAndTypes);
    }

    private View check(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            Class<?> type = (Class<?>) idsAndTypes[i + 1];
            assertTrue(res.getResourceEntryName(id) + " is a " + type.getSimpleName(), type.isInstance(root.findViewById(id)));
        }
        return root;
    }

    private int[] size(int id) {
        Bitmap b = BitmapFactory.decodeResource(res, id);
        assertNotNull(res.getResourceEntryName(id), b);
        return new int[] {b.getWidth(), b.getHeight()};
    }

    /** The size of one of the strip's equal horizontal frames. */
    private int[] frame(String name, int frames) {
        int[] s = size(res.getIdentifier(name, "drawable", app.getPackageName()));
        assertEquals(name, 0, s[0] % frames);
        return new int[] {s[0] / frames, s[1]};
    }

    private static void assertArrayEquals(int[] expected, int[]... actual) {
        for (int[] a : actual) {
            org.junit.Assert.assertArrayEquals(expected, a);
        }
    }
}
