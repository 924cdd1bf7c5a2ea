package com.cydelor.monthrentboss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * 我的账户: the account's details, the head picture (camera or gallery, crop, upload), withdrawing
 * the balance to WeChat with the PIN pad, the WeChat guide and changing the password.
 */
public class AccountTest extends AppTestCase {

	@Before
	public void setUpPhone() {
		// A device with its storage mounted and a media store.
		mountStorage();
	}

	private static JSONObject account(String id) {
		// Account "1" is the one that logs in with 13800000000 in these tests.
		return rowOf("accounts", "id", id);
	}

	/** Opens 我的账户 as the main screen does and waits for its myMsg answer. */
	private static MyAccountActivity openAccount() throws Exception {
		MyAccountActivity activity = open(MyAccountActivity.class);
		// Done once the loading dialog of the myMsg request has closed.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return activity;
	}

	/** Logs in (password 123456) and opens 我的账户. */
	private static MyAccountActivity openAccount(String mobile) throws Exception {
		login(mobile, "123456");
		return openAccount();
	}

	/** Taps the row of the head picture and then the given button of the popup it shows. */
	private static Intent chooseHead(MyAccountActivity activity, int button) {
		activity.findViewById(R.id.layoutHead).performClick();
		latestPopup().getContentView().findViewById(button).performClick();
		// The popup closes itself when any of its buttons is tapped.
		assertFalse(latestPopup().isShowing());
		// null when the button starts no other screen.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the WeChat row, which shows the PIN pad. */
	private static PopupWindow openPinPad(MyAccountActivity activity) {
		activity.findViewById(R.id.layoutWechat).performClick();
		assertTrue(latestPopup().isShowing());
		return latestPopup();
	}

	/** Taps the PIN pad's keys: digits, and 'x' for delete. */
	private static void typePin(PopupWindow pad, String keys) {
		// Indexed by digit, so c - '0' picks the key; any character but a digit or 'x' throws.
		int[] ids = {R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour, R.id.tvFive, R.id.tvSix, R.id.tvSeven,
				R.id.tvEight, R.id.tvNine};
		for (char c : keys.toCharArray()) {
			pad.getContentView().findViewById(c == 'x' ? R.id.layoutDel : ids[c - '0']).performClick();
		}
	}

	/** The PIN pad's boxes as they show: '*' for a filled box, '_' for an empty one. */
	private static String boxes(PopupWindow pad) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.tvPwdOne, R.id.tvPwdTwo, R.id.tvPwdThree, R.id.tvPwdFour, R.id.tvPwdFive, R.id.tvPwdSix}) {
			// A box counts as filled when its text is not empty.
			s.append(((TextView) pad.getContentView().findViewById(id)).getText().length() > 0 ? '*' : '_');
		}
		return s.toString();
	}

	private static JSONArray withdrawals() {
		return BackendServer.state().getJSONArray("withdrawals");
	}

	private static void changePwd(AlterPwdActivity activity, String old, String pwd, String repeat) {
		type(activity, R.id.etOldPwd, old);
		type(activity, R.id.etNewPwd, pwd);
		type(activity, R.id.etConfrimNewPwd, repeat);
		activity.findViewById(R.id.btnAlterPwd).performClick();
	}

	@Test
	public void accountShowsNameMobileAndBalance() throws Exception {
		login("13800000000", "123456");
		account("1").put("name", "王建国（新）");
		MyAccountActivity activity = openAccount();
		assertEquals("王建国（新）", text(activity, R.id.tvName));
		assertEquals("13800000000", text(activity, R.id.tvPhone));
		assertEquals("提现", text(activity, R.id.tvWechatTitle));
		assertEquals("2680.50", text(activity, R.id.tvWechat));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutWechat).getVisibility());
	}

	@Test
	public void headPictureFromCameraIsCroppedUploadedAndServedBack() throws Exception {
		MyAccountActivity activity = openAccount("13800000000");
		Intent camera = chooseHead(activity, R.id.btnCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's output Uri came from MediaStoreStandIn, which maps it back to a file.
		File photo = MediaStoreStandIn.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeJpeg(photo, 1600, 1200);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop result is written at the outputX by outputY size the crop intent asked for.
		writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), crop.getIntExtra("outputX", 0),
				crop.getIntExtra("outputY", 0));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("头像修改成功");

		// The server keeps the compressed picture and serves it back at the head-picture host.
		File[] compressed = activity.getExternalCacheDir().listFiles((dir, name) -> name.endsWith("_0.jpg"));
		assertEquals(1, compressed.length);
		String image = account("1").getString("image");
		byte[] served = get("http://www.rentapp.example/" + image);
		assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), served);
		// The served picture keeps the 200 px width the crop asked for.
		assertEquals(200, ImageIO.read(new ByteArrayInputStream(served)).getWidth());

		// myMsg now gives it, and the account screen loads it from there (fading in from the placeholder).
		waitForHead(openAccount());
		// A full https address is loaded as it is.
		account("1").put("image", "https://www.rentapp.example/" + image);
		waitForHead(openAccount());
	}

	/** Waits until the account screen shows a head picture it loaded. */
	private static void waitForHead(MyAccountActivity activity) throws Exception {
		final ImageView head = activity.findViewById(R.id.imgHead);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The loaded picture fades in from the placeholder, so it is layer 1 of a
				// TransitionDrawable.
				return head.getDrawable() instanceof TransitionDrawable
						&& ((TransitionDrawable) head.getDrawable()).getDrawable(1) instanceof GlideDrawable;
			}
		});
	}

	@Test
	public void headPictureChoiceBranches() throws Exception {
		MyAccountActivity activity = openAccount("13800000000");
		// Cancel starts nothing.
		assertNull(chooseHead(activity, R.id.btnCancel));

		// A cancelled camera leads to no crop.
		Intent camera = chooseHead(activity, R.id.btnCamera);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, new Intent());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A gallery answer the media store doesn't know is refused.
		Intent gallery = chooseHead(activity, R.id.btnPhoto);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
		assertEquals("照片获取失败!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A gallery picture goes to the crop tool as its file, for a 200 x 200 square.
		File picture = new File(activity.getExternalCacheDir(), "DCIM/picture.jpg");
		writeJpeg(picture, 800, 600);
		gallery = chooseHead(activity, R.id.btnPhoto);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(picture)));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(picture), crop.getData());
		assertEquals(200, crop.getIntExtra("aspectX", 0));
		assertEquals(200, crop.getIntExtra("outputY", 0));
		// No crop result came back, so the account's image is still empty.
		assertEquals("", account("1").getString("image"));
	}

	@Test
	public void withdrawalPaysOutTheWholeBalance() throws Exception {
		MyAccountActivity activity = openAccount("13800000000");
		PopupWindow pad = openPinPad(activity);
		// The sixth digit sends the PIN and closes the pad without a confirm key.
		typePin(pad, "123456");
		assertFalse(pad.isShowing());
		waitForToast("提现成功，2680.50元将转入微信");
		// The balance shown drops to 0 once the payout is answered.
		waitForText(activity, R.id.tvWechat, "0");
		assertEquals("0", account("1").getString("balance"));
		assertEquals(1, withdrawals().size());
		assertEquals("2680.50", withdrawals().getJSONObject(0).getString("money"));
		assertEquals("1", withdrawals().getJSONObject(0).getString("accountID"));
	}

	@Test
	public void pinPadDigitsAndDeleteKey() throws Exception {
		login("13800000000", "123456");
		// PIN 078965 (its MD5): the keys the other withdrawal tests don't type.
		account("1").put("pin", "B591BA7E150C377011197E1A4ABE109B");
		MyAccountActivity activity = openAccount();
		PopupWindow pad = openPinPad(activity);
		typePin(pad, "12");
		assertEquals("**____", boxes(pad));
		typePin(pad, "x");
		assertEquals("*_____", boxes(pad));
		// Delete on an empty entry does nothing.
		typePin(pad, "xx");
		assertEquals("______", boxes(pad));
		typePin(pad, "07896");
		assertEquals("*****_", boxes(pad));
		assertTrue(pad.isShowing());
		typePin(pad, "5");
		waitForToast("提现成功，2680.50元将转入微信");

		// Cancel closes the pad without sending anything.
		account("1").put("balance", "10.00");
		// A fresh screen reads the new balance, so the pad is offered again.
		pad = openPinPad(openAccount());
		typePin(pad, "1");
		pad.getContentView().findViewById(R.id.layoutCancel).performClick();
		assertFalse(pad.isShowing());
		// Still only the first test payout.
		assertEquals(1, withdrawals().size());
	}

	@Test
	public void withdrawalRefusals() throws Exception {
		// This screen keeps showing the balance from before the payout below.
		MyAccountActivity stale = openAccount("13800000000");
		typePin(openPinPad(stale), "654321");
		waitForToast("提现密码错误");
		assertEquals("2680.50", account("1").getString("balance"));
		assertEquals(0, withdrawals().size());

		// After a payout the row offers no PIN pad.
		MyAccountActivity activity = openAccount();
		typePin(openPinPad(activity), "123456");
		waitForText(activity, R.id.tvWechat, "0");
		PopupWindow last = latestPopup();
		activity.findViewById(R.id.layoutWechat).performClick();
		// No new popup was made, so the row showed no pad.
		assertSame(last, latestPopup());
		assertFalse(last.isShowing());

		// A screen still showing the old balance is refused: nothing is left.
		typePin(openPinPad(stale), "123456");
		waitForToast("余额不足");
		assertEquals(1, withdrawals().size());
	}

	@Test
	public void unboundLandlordGetsTheWechatGuide() throws Exception {
		MyAccountActivity activity = openAccount("13900000000");
		assertEquals("未关注", text(activity, R.id.tvWechat));
		activity.findViewById(R.id.layoutWechat).performClick();
		// This test shows no popup at all, so none exists.
		assertNull(latestPopup());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WapActivity wap = open(WapActivity.class, intent);
		assertEquals("关注微信", text(wap, R.id.tvTitle));
		String url = shadowOf((WebView) wap.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://www.rentapp.example//app/user/weiGuideDetail", url);
		String page = new String(get(url), StandardCharsets.UTF_8);
		assertTrue(page.startsWith("<!DOCTYPE html>"));
		assertTrue(page.contains("关注微信公众号"));
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		MyAccountActivity activity = openAccount("13800000000");
		activity.findViewById(R.id.layoutPwd).performClick();
		AlterPwdActivity alter = open(AlterPwdActivity.class, shadowOf(activity).getNextStartedActivity());
		changePwd(alter, "123456", "abc789", "abc789");
		waitForToast("密码修改成功");
		assertEquals("abc789", account("1").getString("password"));
		// login itself asserts that the main screen opens with the new password.
		login("13800000000", "abc789");
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		login("13800000000", "123456");
		AlterPwdActivity alter = open(AlterPwdActivity.class);
		// A lone space counts as no old password.
		changePwd(alter, " ", "abc789", "abc789");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		// The trailing space is not counted, so "abc78 " is too short.
		changePwd(alter, "123456", "abc78 ", "abc78");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		changePwd(alter, "123456", "abc789", "abc788");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		changePwd(alter, "654321", "abc789", "abc789");
		waitForToast("原密码错误");
		// A refused change leaves the stored password as it was.
		assertEquals("123456", account("1").getString("password"));
	}
}
