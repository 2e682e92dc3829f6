/*
 * Tests the settings screen, reached from the me tab's settings row. The version check asks the
 * backend's app_version. Backend.setVersion sets what it answers, so one test can see an update
 * offer and another an up-to-date answer. The checking spinner and the offer are both
 * AlertDialogs, so the tests tell them apart by identity. Other tests cover the cache, feedback,
 * about and log-out rows, using files under external storage, toasts and the intents the screen
 * starts.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The settings screen, opened from the me tab. */
public class SettingTest extends AppTest {

	/**
	 * Builds row 1 of the me tab's list to find its settings entry and follows it to
	 * SettingActivity, so the screen is reached as a user would reach it.
	 */
	private static SettingActivity settings() throws Exception {
		ListView me = MeTest.meTab();
		return MeTest.follow(MeTest.host(me), me.getAdapter().getView(1, null, me).findViewById(R.id.ll_tosetting),
				SettingActivity.class).get();
	}

	/** Taps the version row and returns the checking dialog it opened. */
	private static Dialog checkVersion(SettingActivity s) {
		s.findViewById(R.id.ll_version).performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking.isShowing());
		return checking;
	}

	@Test
	public void newerVersionOffersAndDownloadsTheUpdate() throws Exception {
		// "2.0" is newer than the "1.0" that Backend.load sets, so an offer is expected.
		Backend.setVersion("2.0");
		SettingActivity s = settings();
		final Dialog checking = checkVersion(s);
		// the checking spinner is an AlertDialog too: wait for the one after it
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != checking
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The spinner must be closed by the time the offer shows.
		assertFalse(checking.isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本V2.0", shadowOf(offer).getTitle().toString());

		final File apk = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		// Any earlier file is deleted first, so the read below can only pass if this download
		// wrote it.
		apk.delete();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Dialog download = ShadowDialog.getLatestDialog();
		waitFor("the download", () -> !download.isShowing());
		// Backend serves "app " plus the set version and a newline at /download/app.apk, so this
		// content proves the file came from this check.
		assertEquals("app 2.0\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void threePartVersionIsOffered() throws Exception {
		// A three-part version must also compare as newer than "1.0".
		Backend.setVersion("1.0.1");
		SettingActivity s = settings();
		final Dialog checking = checkVersion(s);
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != checking
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("发现新版本V1.0.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sameVersionIsUpToDateAndFailedCheckClosesTheDialog() throws Exception {
		// Without setVersion, Backend answers the version load() sets, which the app treats as its
		// own.
		SettingActivity s = settings();
		final Dialog checking = checkVersion(s);
		waitFor("the answer", () -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(checking.isShowing());

		// backendUnreachable changes the process-wide ProxySelector, so the saved default is put
		// back in finally. Otherwise a failed wait would leave later tests unable to reach the
		// backend.
		ProxySelector direct = ProxySelector.getDefault();
		backendUnreachable();
		try {
			final Dialog failing = checkVersion(s);
			// A failed check must still close the checking dialog; no toast text is asserted here.
			waitFor("the checking dialog to close", () -> !failing.isShowing());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void clearCacheFeedbackAndAbout() throws Exception {
		SettingActivity s = settings();
		File cache = new File(Environment.getExternalStorageDirectory(), "yiqi/dyj");
		cache.mkdirs();
		File picture = new File(cache, "cached.png");
		// A one-byte file is enough to check that clearing the cache deletes it.
		try (OutputStream out = Files.newOutputStream(picture.toPath())) {
			out.write(1);
		}
		tap(s.findViewById(R.id.ll_huanchun));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除代言街图片缓存?", shadowOf(confirm).getMessage().toString());
		assertTrue(picture.exists());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the toast", () -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(picture.exists());
		// Clearing removes the pictures but leaves a .nomedia file in the folder.
		assertTrue(new File(cache, ".nomedia").exists());

		tap(s.findViewById(R.id.ll_yijian));
		Intent chat = next(s);
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", chat.getDataString());
		tap(s.findViewById(R.id.ll_aboutus));
		assertEquals("该模块正在紧张开发中...敬请期待!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutClearsTheMemberAndOpensSignIn() throws Exception {
		SettingActivity s = settings();
		tap(s.findViewById(R.id.tv_exit));
		// Log out empties the stored userid rather than removing it, then finishes the screen and
		// opens sign-in with type "wode".
		assertEquals("", s.getPreference("userid"));
		assertTrue(s.isFinishing());
		Intent login = next(s);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("wode", login.getStringExtra("type"));
	}
}
