/*
 * Static helpers behind each tab's item actions. They supply the ClipAction list for each tab and
 * its saved order, map menu labels back to actions, and carry out the actions: clipboard copy,
 * sharing, hidden copy through a service, saving text to history, and reserve notifications that
 * copy text when tapped. findAction recognises both the enum labels and the special COPY_TAG
 * titles that getLabel gives the contacts and application tabs. Reserve notifications share a
 * static counter that gives each one its own notification id and PendingIntent request code.
 */
package com.mivitra.android.andcliplib.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.clipboard.ClipUtils;
import app.resources.DrawableIds;
import app.resources.StringIds;

import com.mivitra.android.andcliplib.history.HistoryRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 各タブの項目に対する機能.
 */
public class ItemActions {

    public enum ClipAction {
        COPY(StringIds.func_copy),
        COPY_CLOSE(StringIds.func_copy_close),
        COPY_TAG(StringIds.func_copy_tag),
        COPY_TAG2(StringIds.func_copy_tag_link_market),
        VIEW(StringIds.func_view),
        EDIT(StringIds.func_edit),
        DELETE(StringIds.func_delete),
        REGIST(StringIds.func_regist),
        SHARE(StringIds.func_share),
        RESERVE(StringIds.func_reserve),
        UP(StringIds.func_up),
        DOWN(StringIds.func_down),
        MOVE(StringIds.func_move),
        SET_PASSWORD(StringIds.func_set_password),
        REMOVE_PASSWORD(StringIds.func_remove_password);

        /**
         * String resource id shown in menus. getLabel overrides it for COPY_TAG on some tabs.
         */
        private final int label;

        ClipAction(int label) {
            this.label = label;
        }
    }

    // 予約通知ごとの通知IDとリクエストコード(プロセス再起動後も前の通知を上書きしないよう時刻から始める)
    private static int reserveId = (int) System.currentTimeMillis();

    /**
     * Keys other than history, regist and contacts, including key_func_application, fall through
     * to the last list, which is the only one with COPY_TAG2.
     */
    private static ClipAction[] getDefaultActions(String key) {
        if ("key_func_history".equals(key)) {
            return new ClipAction[] { ClipAction.COPY, ClipAction.COPY_CLOSE, ClipAction.VIEW,
                    ClipAction.EDIT, ClipAction.SHARE, ClipAction.DELETE, ClipAction.REGIST,
                    ClipAction.RESERVE };
        } else if ("key_func_regist".equals(key)) {
            return new ClipAction[] { ClipAction.COPY, ClipAction.COPY_CLOSE, ClipAction.COPY_TAG,
                    ClipAction.VIEW, ClipAction.EDIT, ClipAction.SHARE, ClipAction.DELETE,
                    ClipAction.MOVE, ClipAction.UP, ClipAction.DOWN, ClipAction.SET_PASSWORD,
                    ClipAction.REMOVE_PASSWORD, ClipAction.RESERVE };
        } else if ("key_func_contacts".equals(key)) {
            return new ClipAction[] { ClipAction.COPY, ClipAction.COPY_CLOSE, ClipAction.COPY_TAG,
                    ClipAction.SHARE, ClipAction.RESERVE };
        } else {
            return new ClipAction[] { ClipAction.COPY, ClipAction.COPY_CLOSE, ClipAction.COPY_TAG,
                    ClipAction.COPY_TAG2, ClipAction.SHARE, ClipAction.RESERVE };
        }
    }

    private static int getLabel(String key, ClipAction action) {
        // Only COPY_TAG on the contacts and application tabs is relabelled. Every other case uses
        // the enum label.
        if (action == ClipAction.COPY_TAG && "key_func_contacts".equals(key))
            return StringIds.func_copy_tag_name;
        if (action == ClipAction.COPY_TAG && "key_func_application".equals(key))
            return StringIds.func_copy_tag_package;
        return action.label;
    }

    /**
     * 保存された順序(有効なものの名前のカンマ区切り)で機能一覧を返す. 未保存なら既定順ですべて有効.
     */
    public static ArrayList<FuncMenuItem> getFuncItems(Context context, String key) {
        // rest starts as the tab's full default list and loses each action once it is placed, so a
        // name repeated in the saved string is added only once.
        List<ClipAction> rest = new ArrayList<ClipAction>(Arrays.asList(getDefaultActions(key)));
        ArrayList<FuncMenuItem> items = new ArrayList<FuncMenuItem>();
        // 保存した空の一覧 ("") と未保存 (null) を区別する
        String stored = SharedPrefs.getInstance().getString(key, null);
        // Unknown names, and names not offered on this tab, are skipped. For example, a stored
        // "VIEW,COPY" on the history tab gives VIEW and COPY as selected, followed by the other
        // six defaults. An empty string splits into a single "" and matches nothing.
        for (String name : (stored == null ? "" : stored).split(",")) {
            for (ClipAction action : rest) {
                if (action.name().equals(name)) {
                    items.add(new FuncMenuItem(action, context.getString(getLabel(key, action)), true));
                    // Removing inside the loop is only allowed because break leaves the loop at
                    // once. Iterating further would throw ConcurrentModificationException.
                    rest.remove(action);
                    break;
                }
            }
        }
        // Leftover actions are selected only when nothing was saved. With a saved list, even "",
        // they are appended unselected in default order.
        for (ClipAction action : rest) {
            items.add(new FuncMenuItem(action, context.getString(getLabel(key, action)),
                    stored == null));
        }
        return items;
    }

    public static ClipAction findAction(Context context, CharSequence label) {
        String name = label.toString();
        // The special COPY_TAG titles are checked first because no enum label matches them.
        if (name.equals(context.getString(StringIds.func_copy_tag_name))
                || name.equals(context.getString(StringIds.func_copy_tag_package)))
            return ClipAction.COPY_TAG;
        // Matching uses the exact localized text and returns the first match in declaration order.
        // An unknown label returns null.
        for (ClipAction action : ClipAction.values()) {
            if (name.equals(context.getString(action.label)))
                return action;
        }
        return null;
    }

    public static CharSequence[] toArray(List<String> labels) {
        // The zero-length array only supplies the element type; toArray allocates one of the right
        // size.
        return labels.toArray(new CharSequence[0]);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip.
        clipboard.setPrimaryClip(ClipUtils.createClip(text));
    }

    public static String join(String[] texts, String separator) {
        // The separator goes between texts only, never at the ends.
        return TextUtils.join(separator, texts);
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is always shown, titled with the share label, so the user picks the target app
        // each time.
        context.startActivity(Intent.createChooser(intent, context.getString(StringIds.func_share)));
    }

    public static void copyHidden(Context context, Class<?> service, String value) {
        Intent intent = new Intent(context, service);
        // The caller supplies the service class. This method only sends the Hidden Copy action
        // with the value.
        intent.setAction("Hidden Copy");
        intent.putExtra("HIDDEN_VALUE", value);
        context.startService(intent);
    }

    /**
     * 他アプリから渡されたテキストをクリップボードと履歴に保存する.
     */
    public static void saveText(Context context, String text) {
        // The clipboard is set first and history second, both on the calling thread.
        copyToClipboard(context, text);
        new HistoryRepository(context).addText(text);
    }

    public static void reserve(Context context, String text, boolean pro) {
        // Posts a visible notification that shows the full text.
        addReserve(context, text, false, pro);
    }

    public static void reserve(Context context, String[] texts, boolean pro) {
        // Each text gets its own notification and id.
        for (String text : texts) {
            addReserve(context, text, false, pro);
        }
    }

    /**
     * タップでクリップボードにコピーする予約通知を出す. hide なら本文を伏せ、非表示コピーする.
     */
    public static void addReserve(Context context, String text, boolean hide, boolean pro) {
        // The pre-increment gives each call a new number, which serves as both notification id and
        // request code. As a result, FLAG_UPDATE_CURRENT never overwrites another reserve's text.
        int id = ++reserveId;
        Intent intent = new Intent(hide ? "Hidden Reserve Execute" : "Reserve Execute");
        // Limiting the broadcast to this package keeps the text inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("RESERVE_TEXT", text);
        // FLAG_IMMUTABLE keeps the text in the intent from being changed by whoever fires it.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = NotificationHelper.createNotificationBuilder(context,
                NotificationConstants.CHANNEL_ID, NotificationConstants.CHANNEL_NAME);
        // Hidden reserves show a fixed message instead of the text. Auto-cancel follows
        // key_copy_reserve_autocancel, which defaults to false, so by default the notification
        // stays after a tap.
        builder.setContentIntent(pendIntent).setWhen(System.currentTimeMillis())
                .setSmallIcon(DrawableIds.reserve_icon)
                .setContentTitle(context.getString(StringIds.app_name))
                .setContentText(hide ? context.getString(StringIds.msg_hidden_reserve) : text)
                .setAutoCancel(SharedPrefs.getInstance().getBoolean("key_copy_reserve_autocancel", false));
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the id passed to the PendingIntent keeps the notification and its intent paired.
        manager.notify(id, builder.build());
    }
}
