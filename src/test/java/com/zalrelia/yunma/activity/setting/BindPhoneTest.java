/*
 * Drives rebinding the member's phone from start to finish against the test backend. Setup goes
 * from the profile's phone row, through the screen showing the masked current number, to the bind
 * screen, where it types a new number and asks for a code. Each test then ends the binding in its
 * own way: it feeds the server's SMS back as an incoming broadcast, types a wrong code, or sends a
 * short code. It then checks the member record on the server, the stored preference and the
 * profile row. The bind screen's controller is kept in a field so teardown can destroy the screen
 * unless a test already has.
 */
package com.zalrelia.yunma.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.yunma.AppTestCase;
import com.zalrelia.yunma.R;
import com.zalrelia.yunma.activity.mine.UserInfoActivity;

public class BindPhoneTest extends AppTestCase {

	private static final String NEW_PHONE = "13912345678";

	private UserInfoActivity profile;
	private ActivityController<BindPhoneNumber> bindScreen;
	private BindPhoneNumber bind;
	/**
	 * The backend's own record for member 1, read again after each action, so assertions see what
	 * the server stored rather than what a screen shows.
	 */
	private JSONObject member;

	/** From the profile's phone row, through the current binding, to the bind screen. */
	@Before
	public void openBindScreen() throws Exception {
		logIn("xiaoming", "123456");
		member = server.backend.memberById("1");
		profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.telephone_linearlayout).performClick();
		Intent current = shadowOf(profile).getNextStartedActivity();
		ChangeBindPhone change = Robolectric.buildActivity(ChangeBindPhone.class, current).setup()
				.get();
		// The current number 13800000001 appears with its middle four digits masked.
		assertEquals("138****0001",
				((TextView) change.findViewById(R.id.phone_num_textview)).getText().toString());
		change.findViewById(R.id.change_bind_phone_num_layout).performClick();
		bindScreen = Robolectric.buildActivity(BindPhoneNumber.class,
				shadowOf(change).getNextStartedActivity()).setup();
		bind = bindScreen.get();

		((EditText) bind.findViewById(R.id.phone_num_edittext)).setText(NEW_PHONE);
		bind.findViewById(R.id.get_verification_button_textview).performClick();
		JSONArray sms = server.backend.data.getJSONArray("sms");
		waitUntil(() -> app.getString(R.string.send_verification_success).equals(
				ShadowToast.getTextOfLatestToast()));
		// The first recorded SMS went to the number typed into the edit text, so the code request
		// carried that field's value.
		assertEquals(NEW_PHONE, sms.getJSONObject(0).getString("mb"));
	}

	/** Leaving the screen stops its countdown timer. */
	@After
	public void leaveBindScreen() {
		// The short-code test destroys the activity itself, so a second destroy is skipped in that
		// case.
		if (!bind.isDestroyed()) {
			bindScreen.pause().stop().destroy();
		}
	}

	/** The code in the text that the server sent by SMS. */
	private String sentCode() throws Exception {
		String text = server.backend.data.getJSONArray("sms").getJSONObject(0).getString("text");
		int colon = text.indexOf(app.getString(R.string.colon));
		// Takes the four characters that follow the first colon string, so a text ending in the
		// colon followed by 1234 gives "1234". If no colon is found, indexOf gives -1 and the
		// first four characters are taken.
		return text.substring(colon + 1, colon + 5);
	}

	/** The text as the phone receives it: an SMS-DELIVER PDU in UCS-2. */
	private static byte[] deliverPdu(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The fixed header bytes are followed by one byte holding the body's length in bytes, then
		// the body. A six-character text gives 12 UTF-16BE bytes, so the length byte is 12.
		pdu.write(new byte[] {0x00, 0x04, 0x0b, (byte) 0x91, 0x31, 0x08, 0x00, 0x00, 0x00,
				(byte) 0xf0, 0x00, 0x08, 0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00});
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	/** The SMS as the phone broadcasts it when it arrives. */
	private static Intent smsReceived(String text) throws Exception {
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The "pdus" extra holds one PDU per message part; here a single part carries the whole
		// text.
		received.putExtra("pdus", new Object[] {deliverPdu(text)});
		return received;
	}

	@Test
	public void phoneIsBoundWithTheCodeTheServerSentAndTheProfileKeepsIt() throws Exception {
		String sms = server.backend.data.getJSONArray("sms").getJSONObject(0).getString("text");
		app.sendBroadcast(smsReceived(sms));
		settle();
		// The code field holds exactly the four characters that sentCode cuts from the server's
		// text, so the screen took the code out of the received message itself.
		assertEquals(sentCode(), ((EditText) bind.findViewById(R.id.verify_num_edittext))
				.getText().toString());
		bind.findViewById(R.id.next_step_button_textview).performClick();
		waitUntil(bind::isFinishing);
		// One click updates the same number in three places: the server record, the phone_number
		// preference and the profile's phone row.
		assertEquals(NEW_PHONE, member.getString("phone"));
		assertEquals(NEW_PHONE, pref("phone_number"));
		assertEquals(NEW_PHONE,
				((TextView) profile.findViewById(R.id.telephone_textview)).getText().toString());

		// Closing the profile afterwards must not write the old number back; the server record
		// still holds the new one.
		profile.findViewById(R.id.back_imageview).performClick();
		waitUntil(profile::isFinishing);
		assertEquals(NEW_PHONE, member.getString("phone"));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		// Picks a code that surely differs from the sent one: if the server sent 0000, the test
		// types 1111.
		String wrong = sentCode().equals("0000") ? "1111" : "0000";
		((EditText) bind.findViewById(R.id.verify_num_edittext)).setText(wrong);
		bind.findViewById(R.id.next_step_button_textview).performClick();
		settle();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// After a refusal, the server still has the original number.
		assertEquals("13800000001", member.getString("phone"));

		// A fresh bind screen, with no number typed and no code requested, is refused with the
		// same toast when its code field is left as it is.
		BindPhoneNumber untouched = Robolectric.buildActivity(BindPhoneNumber.class).setup().get();
		untouched.findViewById(R.id.next_step_button_textview).performClick();
		settle();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", member.getString("phone"));
	}

	@Test
	public void shortCodeInTheSmsIsTakenAsItIsAndLeavingTheScreenStopsTheCountdown()
			throws Exception {
		// A code of only two characters after the colon is put into the field unchanged, neither
		// rejected nor padded.
		app.sendBroadcast(smsReceived("【" + app.getString(R.string.app_name) + "】验证码"
				+ app.getString(R.string.colon) + "12"));
		settle();
		assertEquals("12", ((EditText) bind.findViewById(R.id.verify_num_edittext)).getText()
				.toString());

		TextView button = bind.findViewById(R.id.get_verification_button_textview);
		// Destroys the screen after setup's code request, while the button is under the
		// countdown's control.
		bindScreen.pause().stop().destroy();
		String shown = button.getText().toString();
		// Waits 1.5 seconds of real time. The button text saved at destruction must be unchanged,
		// so no timer callback touched the view after destroy.
		Thread.sleep(1500);
		settle();
		assertEquals(shown, button.getText().toString());
	}
}
