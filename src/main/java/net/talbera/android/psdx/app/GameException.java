/*
 * Application exception that pairs a numeric code, indexing a fixed table of user-facing Japanese
 * messages, with a colon-separated detail trail and the text of any wrapped cause. getMessage
 * joins these with static module, method and version strings shared by every instance, and
 * setVersionInfo fills the version from the package manager.
 */
package net.talbera.android.psdx.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GameException extends Exception {
    public static String moduleName;
    public static String methodName;
    public static String versionInfo;
    /**
     * Index equals errorCode: callers use 2 for save-data reads, 3 for writes, 6 for sound
     * loading, 7 for images and 11 for assets.
     */
    public static final String[] errorMessages;
    public int errorCode;
    public String detail;
    public String causeText;

    static {
        String[] arr = new String[12];
        arr[0] = "";
        arr[1] = "予期せぬエラーが発生しました";
        arr[2] = "データの読み込みに失敗しました";
        arr[3] = "データの保存に失敗しました";
        arr[4] = "サウンドの読み込みに失敗しました";
        arr[5] = "BGMのロードに失敗しました";
        arr[6] = "SEのロードに失敗しました";
        arr[7] = "画像の読み込みに失敗しました";
        arr[8] = "通信に失敗しました";
        arr[9] = "ご利用の携帯電話は迷惑行為等の理由でアクセス規制されている可能性があります";
        arr[10] = "ランキング送信には端末識別子が必要です";
        arr[11] = "リソースデータの読み込みに失敗しました";
        errorMessages = arr;
        moduleName = "";
        methodName = "";
        versionInfo = "";
    }

    public static void setVersionInfo(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Stores versionName, a dot, then versionCode; a missing package falls back to
            // "x.x.x".
            GameException.versionInfo = pInfo.versionName + "."
                    + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            GameException.versionInfo = "x.x.x";
        }
    }

    public GameException(final int errorCode) {
        this.detail = "";
        this.causeText = "";
        this.errorCode = errorCode;
    }

    public GameException(final Throwable cause, final int errorCode) {
        this(errorCode);
        // Keeps only the cause's toString text; the cause itself is not attached as this
        // exception's cause.
        this.causeText = cause.toString();
    }

    public void appendDetail(final int i) {
        this.appendDetail(String.valueOf(i));
    }

    public void appendDetail(final String str) {
        // Each call adds ':' then the value, so appendDetail(3) then appendDetail(5) leaves
        // ":3:5".
        StringBuffer sb = new StringBuffer(this.detail);
        sb.append(':');
        sb.append(str);
        this.detail = sb.toString();
    }

    @Override
    public String getMessage() {
        StringBuffer sb = new StringBuffer();
        // A code outside 0 to 11 throws ArrayIndexOutOfBoundsException here.
        sb.append(GameException.errorMessages[this.errorCode]);
        sb.append('(');
        sb.append(this.errorCode);
        sb.append("):");
        sb.append(this.detail);
        sb.append('\t');
        sb.append(this.causeText);
        sb.append('\t');
        sb.append(GameException.moduleName);
        sb.append('.');
        sb.append(GameException.methodName);
        sb.append('\t');
        sb.append(GameException.versionInfo);
        return sb.toString();
    }
}
