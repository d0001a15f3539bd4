/*
 * Runs each account screen flow end to end against StandInServer's SOAP service. setUp starts the
 * server, wipes the preferences and points the SOAP address and port at it. The tests build each
 * screen with Robolectric, fill TextInputLayouts, click, and poll the main looper until an
 * asynchronous reply lands. They then check the screen that opened, the toasts, the dialogs and
 * the preferences, and the server's State users, orders and complaints. A screen started for a
 * result does not report back by itself, so each result is passed to the caller's shadow by hand
 * with receiveResult.
 */
package com.priratix.zhclient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.android.internal.telephony.ISms;
import com.brasania.xtxbtaxiapp.dc.R;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.LoginInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.SpUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each driven through its screens against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    /**
     * The preferences keep PHONE with a leading 0, and the server keeps PWD Base64-encoded.
     */
    private static final String PHONE = "13800000001", PWD = "abc123", TOKEN = "tok1";
    private StandInServer server;
    private final SpUtils.SpDecorator sp = SpUtils.getSp();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startAll();
        sp.removeAll();
        sp.write(SpUtils.SpKey.MainSeverAddress, "127.0.0.1");
        sp.write("MainServerSoapPort", server.soap.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * NO_WRAP leaves out the trailing newline, so the result matches the password form the server
     * stores.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /** A registered user whose login the app has stored. */
    private State.User loggedIn() {
        // Gives the server's user for PHONE the Base64 password and the token, and writes the same
        // token, the 0-prefixed number and a backup_data array with the token into the
        // preferences.
        State.User u = server.state.user(PHONE);
        u.password = b64(PWD);
        u.token = TOKEN;
        sp.write("token", TOKEN);
        sp.write("TelNumber", "0" + PHONE);
        sp.write("backup_data", "[{\"token\":\"" + TOKEN + "\"}]");
        return u;
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, running the main looper between polls; the final
     * assertTrue turns a timeout into a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that {@code from} started, checked to be {@code cls}. */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        // The next screen may start only after an asynchronous reply, so the helper waits for it
        // before taking it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void type(Activity a, int tilId, String text) {
        ((TextInputLayout) a.findViewById(tilId)).getEditText().setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void getCode(Activity a, String phone) throws InterruptedException {
        type(a, R.id.til_tel, phone);
        click(a, R.id.btn_identify);
        // Waits until the server has recorded a code for this phone, then types that code in.
        await(() -> server.soap.lastCode(phone) != null);
        type(a, R.id.til_idc, server.soap.lastCode(phone));
    }

    /**
     * Depth-first search that returns the first view of cls, or null if the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void login() throws Exception {
        server.state.user(PHONE).password = b64(PWD);
        LoginActivity a = build(LoginActivity.class, null);
        type(a, R.id.til_tel, "2380000000");
        type(a, R.id.til_pwd, PWD);
        // With this 10-digit number the login button stays disabled.
        assertFalse(a.findViewById(R.id.btn_login).isEnabled());
        type(a, R.id.til_tel, PHONE);
        type(a, R.id.til_pwd, "wrong1");
        // An 11-digit number and a 6-character password enable the button, even though the
        // password is wrong.
        assertTrue(a.findViewById(R.id.btn_login).isEnabled());
        click(a, R.id.btn_login);
        awaitToast("手机号或密码错误");
        type(a, R.id.til_pwd, PWD);
        click(a, R.id.btn_login);
        started(a, DrawerActivity.class);
        // After a good login, the preferences hold the server's token and the number with a
        // leading 0.
        assertEquals(server.state.user(PHONE).token, sp.read("token", ""));
        assertEquals("0" + PHONE, sp.read("TelNumber", ""));
    }

    @Test
    public void registerThenLogin() throws Exception {
        LoginActivity login = build(LoginActivity.class, null);
        click(login, R.id.tv_register_for_free);
        Intent regReq = started(login, RegisterActivity.class);
        RegisterActivity reg = build(RegisterActivity.class, regReq);
        getCode(reg, PHONE);
        click(reg, R.id.btn_register);
        Intent confirmReq = started(reg, RegisterConfirmActivity.class);
        RegisterConfirmActivity confirm = build(RegisterConfirmActivity.class, confirmReq);
        type(confirm, R.id.til_pwd, PWD);
        type(confirm, R.id.til_confirm_pwd, "abc124");
        click(confirm, R.id.btn_register);
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.til_confirm_pwd, PWD);
        click(confirm, R.id.btn_register);
        await(confirm::isFinishing);
        // Confirm's OK is handed to the register screen, which then finishes and passes its own
        // result intent on to login.
        shadowOf(reg).receiveResult(confirmReq, Activity.RESULT_OK, null);
        assertTrue(reg.isFinishing());
        shadowOf(login).receiveResult(regReq, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        // Login fills its phone field from the result intent of registration.
        assertEquals(PHONE, ((TextInputLayout) login.findViewById(R.id.til_tel)).getEditText().getText().toString());
        type(login, R.id.til_pwd, PWD);
        click(login, R.id.btn_login);
        started(login, DrawerActivity.class);
    }

    @Test
    public void forgotPasswordThenLogin() throws Exception {
        server.state.user(PHONE).password = b64(PWD);
        LoginActivity login = build(LoginActivity.class, null);
        click(login, R.id.tv_forget_password);
        Intent req = started(login, ForgetPasswordActivity.class);
        ForgetPasswordActivity f = build(ForgetPasswordActivity.class, req);
        getCode(f, PHONE);
        type(f, R.id.til_pwd, "newpw1");
        type(f, R.id.til_confirm_pwd, "newpw1");
        click(f, R.id.btn_reset);
        await(f::isFinishing);
        // The reset screen's result intent goes back to login, where the new password must now
        // work.
        shadowOf(login).receiveResult(req, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        type(login, R.id.til_pwd, "newpw1");
        click(login, R.id.btn_login);
        started(login, DrawerActivity.class);
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        State.User u = loggedIn();
        SettingActivity s = build(SettingActivity.class, null);
        click(s, R.id.ll_account_and_safety);
        AccountAndSafetyActivity as = build(AccountAndSafetyActivity.class, started(s, AccountAndSafetyActivity.class));
        click(as, R.id.ll_pwd);
        ModifyPasswordActivity m = build(ModifyPasswordActivity.class, started(as, ModifyPasswordActivity.class));
        type(m, R.id.til_old_pwd, PWD);
        type(m, R.id.til_new_pwd, "newpw1");
        type(m, R.id.til_confirm_pwd, "newpw1");
        click(m, R.id.btn_modify);
        await(m::isFinishing);
        // The server now holds the Base64 form of the new password.
        assertEquals(b64("newpw1"), u.password);
    }

    @Test
    public void changePhoneLogsOut() throws Exception {
        loggedIn();
        AccountAndSafetyActivity as = build(AccountAndSafetyActivity.class, null);
        // The middle four digits of the stored number are masked.
        assertEquals("138****0001", text(as, R.id.tv_tel));
        click(as, R.id.ll_tel);
        TelNumberActivity t = build(TelNumberActivity.class, started(as, TelNumberActivity.class));
        getCode(t, "13900000002");
        click(t, R.id.btn_exchange);
        Intent i = started(t, LoginActivity.class);
        // Changing the number logs out: login opens with the task cleared, and the server now keys
        // the user by the new number only.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("013900000002", sp.read("TelNumber", ""));
        assertNotNull(server.state.users.get("13900000002"));
        assertFalse(server.state.users.containsKey(PHONE));
    }

    @Test
    public void closeAccount() throws Exception {
        loggedIn();
        AccountAndSafetyActivity as = build(AccountAndSafetyActivity.class, null);
        click(as, R.id.ll_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(as, LoginActivity.class);
        assertFalse(server.state.users.containsKey(PHONE));
        assertEquals("", sp.read("TelNumber", "x"));
    }

    @Test
    public void settingsSoundVersionLogout() throws Exception {
        loggedIn();
        SettingActivity s = build(SettingActivity.class, null);
        assertEquals("V1.0", text(s, R.id.tv_version));
        ToggleButton tb = s.findViewById(R.id.tb_sound_tip);
        // The sound tip is on by default, and toggling it writes tts = false, which a newly built
        // screen reads back.
        assertTrue(tb.isChecked());
        tb.performClick();
        assertFalse(sp.read("tts", true));
        s = build(SettingActivity.class, null);
        assertFalse(((ToggleButton) s.findViewById(R.id.tb_sound_tip)).isChecked());
        click(s, R.id.btn_logout);
        assertTrue((started(s, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both backup_data and token must be empty after logout.
        assertEquals("", sp.read("backup_data", "") + sp.read("token", ""));
    }

    @Test
    public void editProfileWithAlbumPhoto() throws Exception {
        State.User u = loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        // Granting the camera permissions up front keeps the photo flow from asking for them.
        shadowOf(app).grantPermissions(BaseActivity.camera_permissions);
        LoginInfo info = new LoginInfo();
        info.setToken(TOKEN);
        info.setNickName("老王");
        info.setSex(1);
        UserInfoActivity a = build(UserInfoActivity.class, new Intent(app, UserInfoActivity.class).putExtra("login_info", info));
        assertEquals("男", text(a, R.id.et_sex));
        ((TextView) a.findViewById(R.id.et_nickname)).setText("小李");
        click(a, R.id.et_sex);
        // Item 1 of the sex list is sent to the server as sex 2, as asserted below.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        click(a, R.id.ll_pic);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content resolver serves a 40x40 JPEG for the picked uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // the camera opened then cancelled keeps the album's image
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScan under the MediaStore authority so that starting the camera can get
        // its file uri.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        click(a, R.id.ll_pic);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, new Intent());
        click(a, R.id.tv_complete);
        await(a::isFinishing);
        assertEquals("小李", u.profile.get("nickName"));
        assertEquals(2, u.profile.get("sex"));
        // The uploaded photo gets a head URL on the server, and the stored login keeps a head URL
        // ending in the album uri's path.
        assertTrue(u.profile.get("headUrl").toString().startsWith("http://127.0.0.1:"));
        assertTrue(sp.read("backup_data", "").contains("小李"));
        assertTrue(new JSONArray(sp.read("backup_data", "")).getJSONObject(0).getString("headUrl").endsWith("/external/images/media/7"));
    }

    /** The phone's media store, as far as starting the camera asks it: the photo file is scanned as itself. */
    public static class MediaScan extends ContentProvider {
        /**
         * Returns the path given in arg as a file uri under EXTRA_STREAM; the other methods return
         * null, 0 or true and do nothing else.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void anonymousComplaint() throws Exception {
        loggedIn();
        State.Order o = new State.Order();
        o.id = "9001";
        o.phone = PHONE;
        server.state.orders.put(o.id, o);
        ComplainActivity c = build(ComplainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class).putExtra("num", "9001"));
        ExpandableListView el = c.findViewById(R.id.el_complain);
        // With group 0 expanded, flat position 2 is one of its items; the complaint sent to the
        // server carries that item's text.
        el.expandGroup(0);
        el.performItemClick(null, 2, 0);
        click(c, R.id.btn_complain);
        await(c::isFinishing);
        assertEquals("绕路", server.soap.complaints().get(0).get("content").getAsString());
    }

    @Test
    public void smsToDriver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // the phone's SMS service that SmsManager asks before sending: subscription 1, plain GSM SMS
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, m, args) -> m.getName().equals("asBinder") ? new Binder()
                        : m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == int.class ? (Object) 1 : null));
        DriverInfo d = new DriverInfo();
        d.setDriverName("张师傅");
        d.setDriverPhone("13900000009");
        // left and back: still one listener, so one toast per answer
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent(app, SendMessageActivity.class).putExtra("driver_info", d)).setup().pause().stop().restart().resume().get();
        ((ListView) s.findViewById(R.id.lv_msg)).performItemClick(null, 1, 1);
        click(s, R.id.btn_send);
        ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000009", p.getDestinationAddress());
        assertEquals("我马上到,请稍等", p.getText());
        // Sending the sent intent as an ordered broadcast with RESULT_OK brings the success toast;
        // a toast count of 1 shows a single receiver handled it.
        s.sendOrderedBroadcast(shadowOf(p.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        awaitToast("发送消息成功");
        assertEquals(1, ShadowToast.shownToastCount());
        s.sendBroadcast(shadowOf(p.getDeliveryIntent()).getSavedIntent());
        awaitToast("司机已经成功接收消息");
    }

    @Test
    public void fareRulesOfCurrentCity() throws Exception {
        loggedIn();
        // The city is read from this static location; finally clears it so later tests do not see
        // it.
        PushService.mLocation = new BDLocation();
        PushService.mLocation.setCity("北京市");
        try {
            ValueRulesActivity v = build(ValueRulesActivity.class, null);
            // The fee labels fill only after the server's rules for the city arrive.
            await(() -> text(v, R.id.tv_start_fee).equals("8.0元起步费"));
            assertEquals("2.0元/公里", text(v, R.id.tv_per_km_fee));
            click(v, R.id.ll_define);
            ValueRulesDetailActivity d = build(ValueRulesDetailActivity.class, started(v, ValueRulesDetailActivity.class));
            assertEquals("超过3公里的部分按里程计费", text(d, R.id.tv_2_remark));
        } finally {
            PushService.mLocation = null;
        }
    }

    @Test
    public void billOfTrip() throws Exception {
        loggedIn();
        State.Order o = new State.Order();
        o.id = "9002";
        o.phone = PHONE;
        // A 10 km, 20-minute trip gives three bill rows; row 1 prices 7 km at 14.0, which is 2.0
        // per km.
        o.fields.put("mileage", 10.0);
        o.fields.put("duration", 20);
        server.state.orders.put(o.id, o);
        ScheduleDetailInfo info = new ScheduleDetailInfo();
        info.setOrderNumber("9002");
        info.setActualMoney("22.0");
        SettingActivity from = build(SettingActivity.class, null);
        CheckDetailActivity.actionStart(from, info);
        CheckDetailActivity c = build(CheckDetailActivity.class, started(from, CheckDetailActivity.class));
        ViewGroup rows = c.findViewById(R.id.ll_trips_detail);
        await(() -> rows.getChildCount() == 3);
        assertEquals("14.0元", ((TextView) rows.getChildAt(1).findViewById(R.id.trip_price)).getText().toString());
        assertEquals("7公里", ((TextView) rows.getChildAt(1).findViewById(R.id.trip_amount)).getText().toString());
        // The total shown is the actual money passed in, not a sum of the rows.
        assertEquals("22.0", text(c, R.id.tv_tripFee));
    }

    @Test
    public void soapFailureShowsAlert() throws Exception {
        // Opening and then closing a server socket yields a port where nothing listens, so the
        // SOAP call fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            sp.write("MainServerSoapPort", closed.getLocalPort());
        }
        LoginActivity a = build(LoginActivity.class, null);
        // 其他应用发来的同名广播不弹框
        a.sendBroadcast(new Intent(BaseActivity.SOAP_QUEST_ACTION).putExtra("exception", "伪造"));
        ShadowLooper.idleMainLooper();
        // The forged broadcast raises no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        type(a, R.id.til_tel, PHONE);
        type(a, R.id.til_pwd, PWD);
        click(a, R.id.btn_login);
        // A real failed request must bring up a showing AlertDialog whose message begins with the
        // failure prefix.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(msg.getText().toString().startsWith("网络请求失败:"));
    }
}
