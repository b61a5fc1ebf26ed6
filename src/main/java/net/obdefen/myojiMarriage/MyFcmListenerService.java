/*
 * Handles Firebase Cloud Messaging events. A refreshed token goes to sendRegistrationToServer,
 * which reports it to the server and records it in SharedPreferences. A data message with a
 * "message" value goes to sendNotification and appears as a notification that opens InputActivity.
 * Messages whose data lack "message" show nothing.
 */
package net.obdefen.myojiMarriage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Called when the FCM token is updated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", "token refreshed");
        sendRegistrationToServer(token);
    }
    /**
     * Called when message is received.
     *
     * @param message RemoteMessage object.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        Map data = message.getData();

        Log.d(TAG, "from:" + from);
        Log.d(TAG, "data:" + data.toString());

        // 通知
        // "message"のないプッシュ（通知だけのものなど）は表示しない
        if(data.get("message") == null) {
            return;
        }
        String msg = data.get("message").toString();
        sendNotification(msg);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String msg) {
        Intent intent = new Intent(this, InputActivity.class);
        // CLEAR_TOP closes any activities above an existing InputActivity instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String title = getResources().getString(R.string.app_name);

        // Recent Android versions require every PendingIntent to declare mutability. With request
        // code 0 and the same intent each time, later calls match the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* requestCode */, intent,
                PendingIntent.FLAG_IMMUTABLE /* flag */);
        // The channel id here must match the channel created below, which is created before notify
        // so it exists where channels are required.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channelId")
                .setContentTitle(title)
                // 白で、透明背景のアイコンを出すようにする
                .setSmallIcon(R.drawable.notification_transparent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentText(msg)
                .setTicker(title + ":" + msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists only updates its name, so this can run on
        // every message.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder("channelId", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(title).build());

        // The fixed id 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * プッシュ通知用IDをサーバに送信
     * 登録・更新用
     */
    String appName="myojiMarriage";
    /**
     * Sends regId and appName as query parameters through NetworkUtil.doGetHttp, then stores the
     * token as "oldregId" and clears "unRegCheck". The save runs only if doGetHttp returns without
     * throwing; an exception skips it and is only printed.
     */
    private void sendRegistrationToServer(String regId){

        String httpUrl = getText(R.string.https).toString() + "service.example/mapp/userPushRegist.htm?";
        try{
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("regId",regId));
            params.add(new BasicNameValuePair("appName",appName));

            Log.v("regId","regId POST!");
            NetworkUtil nu = new NetworkUtil();
            nu.doGetHttp(httpUrl, params);

            SharedPreferences prefs = this.getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("oldregId", regId);
            editor.putString("unRegCheck", "");
            editor.commit();

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private static final String TAG = MyFcmListenerService.class.getSimpleName();

}
