package com.ixtetia.booster.main.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Информация по текущей нотификации
 * Данный класс создан для унификации стиля "оповещений" телефона
 */
public class NotificationHelper {

    /**
     * Matched against intent.getType() to choose getActivity, getService or getBroadcast. An
     * intent with no type is treated as an activity.
     */
    public static final String TYPE_ACTIVITY = "TYPE_ACTIVITY";
    public static final String TYPE_SERVICE = "TYPE_SERVICE";
    public static final String TYPE_BROADCAST = "TYPE_BROADCAST";

    /**
     * Extras read from each intent. The text and icon ones make a button; the view-id ones target
     * views in resLayout.
     */
    public static final String KEY_BUTTON_TEXT = "KEY_BUTTON_TEXT";
    public static final String KEY_BUTTON_ICON = "KEY_BUTTON_ICON";
    public static final String KEY_VIEW_ID_SET_TEXT = "KEY_VIEW_ID_SET_TEXT";
    public static final String KEY_SET_TEXT = "KEY_SET_TEXT";
    public static final String KEY_VIEW_ID_SET_ON_CLICK = "KEY_VIEW_ID_SET_ON_CLICK";

    private Context context = null;

    private int resSmallIcon;     // маленькое изображение
    private int resLargeIcon = 0;   // большое изображение
    private int smallIconColor;   // цвет маленькой картинки

    private CharSequence title = null;          // заголовок
    private CharSequence text = null;           // текст
    private CharSequence subText = null;        // дополнительный текст
    private CharSequence contentText = null;    // внешний текст, выводится поверх заголовка и текста, если они указаны

    /**
     * May be a Class, an Intent or an Intent[]. Any other type gives no intents at all.
     */
    private Object classOrIntent = null;
    private int resLayout;
    private RemoteViews remoteViews;

    /**
     * 0 uses the default notification sound, a positive value is a raw resource id, and a negative
     * value means silence.
     */
    private int resSoundNotify = 0;             // звук оповещения
    private int notifyId;                       // ID нотификации для удаления (вывода)
    private NotificationManager notificationManager = null;

    private Boolean ongoing = false;            // нотификация НЕ отмечается как "прочитанное" если нажали на нее
    private Boolean progress = false;           // нотификация с прогрессом
    private Boolean insistent = false;          // запускает мелодию оповещения до открытия
    private Boolean priorityHigh = false;


    public NotificationHelper(Context ctx, int smallIcon, int notificationSound, Object classOrIntent, int layoutRes, int notifyId, Boolean onGoing) {

        // системный контекст приложения
        this.context = ctx;

        // id маленькой иконки
        this.resSmallIcon = smallIcon;

        resSoundNotify = notificationSound;  // установить мелодию для оповещения пользователя : -1 означает молчуна...
        // Intent создаваемый при нажатии на нотификацию
        this.classOrIntent = classOrIntent;
        // Разметка, вид нотификации
        this.resLayout = layoutRes;
        // ID нотификации
        this.notifyId = notifyId;
        // Нотификация НЕ отмечается как "прочитанное" если нажали на нее
        this.ongoing = onGoing;
    }


    /**
     * Создает Системное оповещение
     *
     * @return Notification
     */
    public Notification create(Boolean notify) {

        if (context == null || Build.VERSION.SDK_INT < 11) return null;

        Intent[] intents = null;
        Uri musicUri = null;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (resSoundNotify >= 0) { // получим системный звук, если он определен, иначе ничего, не будет звука
            if (resSoundNotify == 0) musicUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // звук задан с помощью ID ресурса, пропишем полный путь...
            else musicUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resSoundNotify);
        }
        // Системный "ID" приложения где создаем оповещение
        String channelId = context.getPackageName();

        // Определим "важность" оповещения и соответственно имя канала
        String channelName = insistent || priorityHigh ? "IMPORTANCE_HIGH" : "IMPORTANCE_DEFAULT";
        // The label doubles as the channel id, and the builder below passes the same string. Once
        // a channel exists, the system keeps its first sound and importance, so a later silent or
        // louder call under the same label does not change them.
        int importance = insistent || priorityHigh ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {   // Oreo
            NotificationChannel notificationChannel = new NotificationChannel(channelName, channelId, importance);

            notificationChannel.setDescription(context.getPackageName());

            // A silent channel also turns vibration off. A channel with sound turns it on.
            if (musicUri == null) {
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
            } else {
                AudioAttributes audioAttributes = (new AudioAttributes.Builder())
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                // Setting up the music for our notification channel
                notificationChannel.setSound(musicUri, audioAttributes);
                notificationChannel.enableVibration(true);
            }

            // Setting up notification channel
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Create the notification builder
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelName);

        // =========== Определим важность оповещения ===============
        // нотификацию можно скрыть или показать следующим способом notificationBuilder.setVisibility()
        // В целом, данный метод является критическим для определения важности оповещения
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (insistent || priorityHigh))
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH); // либо PRIORITY_DEFAULT (0), PRIORITY_MIN (-2), PRIORITY_MAX (2)
        else notificationBuilder.setPriority(Notification.PRIORITY_LOW);

        // Категория оповещения одинакова в обоих случаях
        if (!notify) notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        else notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // Music URI is important here
        if (musicUri != null) notificationBuilder.setSound(musicUri);

        // Основная небольшая иконка (статус бар рисует ее прозрачным цветом !!!)
        notificationBuilder.setSmallIcon(resSmallIcon);

        // Only a positive resource id is decoded. Below Lollipop the bitmap is shrunk by
        // scalingLargeIcon.
        if (resLargeIcon > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resLargeIcon);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) bitmap = scalingLargeIcon(context, bitmap, resSmallIcon);
            notificationBuilder.setLargeIcon(bitmap);
        }
        if (title != null) notificationBuilder.setContentTitle(title);

        // contentText replaces text in the collapsed line. text is still used as the BigTextStyle
        // body further down.
        if (contentText == null) notificationBuilder.setContentText(text);
        else notificationBuilder.setContentText(contentText);

        // дополнительный текст в нотификации
        if (subText != null) notificationBuilder.setSubText(subText);

        // Max 0 and progress 0 with indeterminate true show a running bar with no value.
        if (progress) notificationBuilder.setProgress(0, 0, true);

        notificationBuilder.setOngoing(ongoing);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && smallIconColor > 0)
            notificationBuilder.setColor(smallIconColor);

        // Проверим Intent-ы
        Boolean hasAction = false;
        if (classOrIntent == null) intents = null;
        else if (classOrIntent instanceof Class<?>) intents = new Intent[]{new Intent(context, (Class<?>) classOrIntent)};
        else if (classOrIntent instanceof Intent) intents = new Intent[]{(Intent) classOrIntent};
        else if (classOrIntent instanceof Intent[]) intents = (Intent[]) classOrIntent;

        if (intents != null) {
            for (Intent intent : intents) {
                // Null entries in the array are skipped.
                if (intent != null) {
                    // Данные флаги означают, что если интент с такими параметрами уже запущен,
                    // то все что находится над ним будет уничтожено и выведется только он с этими действиями
                    // Intent.FLAG_ACTIVITY_CLEAR_TOP – уничтожит все что находится над этим экраном
                    // Intent.FLAG_ACTIVITY_SINGLE_TOP – если это последний интент – то новый запущен не будет
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Запуск в новой задаче
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // этот последний флаг очищает задачу перед запуском активности
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent = null;

                    // Без типа интент считается активностью
                    String intentType = intent.getType();
                    // Request code 0 with FLAG_UPDATE_CURRENT: intents that differ only in extras
                    // share one PendingIntent, and the last one's extras win. Types other than the
                    // three constants get no PendingIntent.
                    if (intentType == null || intentType.equals(TYPE_ACTIVITY)) pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    else if (intentType.equals(TYPE_SERVICE)) pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    else if (intentType.equals(TYPE_BROADCAST)) pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    if (pendingIntent != null) {

                        // Проверим какие кнопки добавить

                /*указываем PendingIntent, который должен быть запущен при выборе соответствующего действия,
                вто время как обратный вызов setOnClickPendingIntent(int, PendingIntent) следует использовать для настройки действия по умолчанию
                (при нажатии в любой части уведомления, кроме кнопки, связанной с PendingIntent).
                 */
                        String buttonName = intent.getStringExtra(KEY_BUTTON_TEXT);
                        int resIcon = intent.getIntExtra(KEY_BUTTON_ICON, 0);
                        // Without button text, or below M, the intent becomes the tap action. If
                        // several intents do this, the last one wins.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || buttonName == null)
                            notificationBuilder.setContentIntent(pendingIntent);
                        else {
                            notificationBuilder.addAction(resIcon, buttonName, pendingIntent);
                            if (!hasAction) hasAction = true;
                        }
                    }
                }
            }
        }
        // =========================== Здесь закончили с флагами -=================================

        notificationBuilder.setAutoCancel(true);

        // Если определены коллбеки
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A custom layout is built only on JELLY_BEAN or later with a positive layout id. It
            // is then filled from the same intents.
            if (resLayout > 0) {
                remoteViews = new RemoteViews(context.getPackageName(), resLayout);

                if (intents != null) {
                    for (Intent intent : intents) {
                        if (intent == null) continue;
                        // Дополнительные параметры для кнопок, элементов установленных в XML-root разметке
                        // Если это неактивный элемент, например TextView, то указываем его ID здесь в Intent
                        int textViewId = intent.getIntExtra(KEY_VIEW_ID_SET_TEXT, 0);
                        String value = intent.getStringExtra(KEY_SET_TEXT);
                        // Sets the text only when both a positive view id and a string extra are
                        // present.
                        if (textViewId > 0 && value != null) remoteViews.setCharSequence(textViewId, "setText", value);

                        String intentType = intent.getType();
                        // Untyped intents can only set text here. Only activity and service types
                        // get click handlers.
                        if (intentType != null) {
                            // Если это активные элементы XML-разметки то указываем их ID здесь
                            int imageViewId = intent.getIntExtra(KEY_VIEW_ID_SET_ON_CLICK, 0);
                            // Without a view id there is nothing to click, and request code 0
                            // would cancel the tap's PendingIntent made above.
                            if (imageViewId <= 0) continue;
                            PendingIntent pendingIntent = null;

                            // The view id is the request code, so each clickable view keeps its
                            // own PendingIntent. FLAG_CANCEL_CURRENT drops an earlier one with the
                            // same code and intent.
                            if (intentType.equals(TYPE_ACTIVITY)) pendingIntent = PendingIntent.getActivity(context, imageViewId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            else if (intentType.equals(TYPE_SERVICE)) pendingIntent = PendingIntent.getService(context, imageViewId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            if (imageViewId > 0 && pendingIntent != null) {
                                remoteViews.setOnClickPendingIntent(imageViewId, pendingIntent);
                                if (!hasAction) hasAction = true;
                            }
                        }
                    }
                }
            }
        }

        // Проверим что нужно использовать BigText
        Notification notification = null;
        if (text != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.setStyle(new NotificationCompat.BigTextStyle(notificationBuilder).bigText(text)).build();
        } else notification = notificationBuilder.build();

        // здесь задействуем локальные дизайн нотификации
        if (remoteViews != null) notification.contentView = remoteViews;

        // Оповещение будет постоянно пиликать
        if (insistent) notification.flags |= Notification.FLAG_INSISTENT;

        if (notify) notificationManager.notify(notifyId, notification);

        return notification;
    }


    /**
     * Fetches the manager itself, so it works even if create was never called.
     */
    public void showNotification(int id, Notification mNotification) {
        if (notificationManager == null) notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, mNotification);
    }


    /**
     * Первый способ очистить нотификацию
     */
    public void cancel() {
        // Does nothing until create or showNotification has obtained the manager.
        if (notificationManager != null) notificationManager.cancel(notifyId);
    }


    /**
     * Первый способ очистить нотификацию
     */
    public void cancel(int id) {
        if (notificationManager != null) notificationManager.cancel(id);
    }


    /**
     * Второй способ очистить нотификацию
     * notificationManager.cancelAll()
     */
    public void cancelAll() {
        if (notificationManager != null) notificationManager.cancelAll();
    }


    /**
     * Scales wider than 100 px to exactly 100x100, ignoring aspect. A 192x128 icon becomes
     * 100x100; a 96-px one is returned as is. If the large icon is null, resId is decoded instead,
     * but only a result wider than 100 is returned. Otherwise the result is null.
     */
    private static Bitmap scalingLargeIcon(Context context, Bitmap bitmap, int resId) {
        int dstWidth = 0;
        Bitmap largeBitmap = bitmap;
        if (bitmap != null) {
            dstWidth = bitmap.getWidth();
            Log.i("scalingLargeIcon", "LargeIcon dstWidth = " + dstWidth);
            if (dstWidth > 100) largeBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                dstWidth = bitmap.getWidth();
                Log.i("scalingLargeIcon", "SmallIcon dstWidth = " + dstWidth);

                if (dstWidth > 100) largeBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
            }
        }
        return largeBitmap;
    }
}
