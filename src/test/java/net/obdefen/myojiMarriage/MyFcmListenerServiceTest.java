/*
 * Runs MyFcmListenerService under Robolectric. A new token is sent to ServiceStandIn as a
 * registration and only then saved in the app prefs; an incoming data message becomes a
 * notification on channelId whose tap opens InputActivity. The second test starts no server, so
 * registration fails and nothing may be saved.
 */
package net.obdefen.myojiMarriage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.obdefen.myojiMarriage.server.ServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
	}

	@Test
	public void newTokenIsRegisteredWithTheService() throws Exception {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		// Stopped in finally so a failed assert still frees DEFAULT_PORT for later tests.
		ServiceStandIn standIn = ServiceStandIn.start(ServiceStandIn.DEFAULT_PORT);
		try {
			service.onNewToken("token-1");
			assertEquals(1, standIn.registrations().size());
			assertEquals(Map.of("regId", "token-1", "appName", "myojiMarriage"), standIn.registrations().get(0));
		} finally {
			standIn.stop();
		}
		// Checked after stop: a successful registration leaves the token as oldregId and an empty
		// unRegCheck.
		assertEquals("token-1", prefs(service).getString("oldregId", null));
		assertEquals("", prefs(service).getString("unRegCheck", null));
	}

	@Test
	public void tokenIsNotSavedWhenTheServiceIsDown() {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		// No server is running, so registration cannot succeed and oldregId must stay absent.
		service.onNewToken("token-2");
		assertFalse(prefs(service).contains("oldregId"));
	}

	@Test
	public void messageIsShownAsANotificationThatOpensTheTopScreen() {
		MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// "message"のないプッシュは何も出さない
		Bundle data = new Bundle();
		service.onMessageReceived(new RemoteMessage(data));
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		// The same Bundle is reused, now carrying a message key.
		data.putString("message", "明日は大安です");
		service.onMessageReceived(new RemoteMessage(data));

		// Only the second message produces a notification, so the total is one.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("名字で結婚", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("明日は大安です", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("channelId", notification.getChannelId());
		assertNotNull(manager.getNotificationChannel("channelId"));
		// The tap intent is read back through the PendingIntent's shadow to check which screen it
		// targets.
		assertEquals(InputActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
