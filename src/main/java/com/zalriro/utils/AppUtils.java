/*
 * Static helpers for an Android game shell: small settings stored in the private "config"
 * SharedPreferences file, sound-effect playback chosen from a requested URL, device identification
 * and hashing, and query-string building for server requests. Two setting filters watch page URLs
 * and write or clear the "voiceStatus" and "animation_flag" keys, and filterMusic reads
 * "voiceStatus" before it plays anything, so a mute sent through filterSettingVoice stops later
 * sounds. constructUrl calls getDeviceId and getHashCode, which both go through getImei. The rest
 * covers network state, external storage state, APK install intents, the cache path and shell
 * chmod.
 */
package com.zalriro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zensania.core.MainActivity;
import com.zensania.core.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    /**
     * Log tag built from the simple class name, so it reads "AppUtils".
     */
    public static final String TAG = AppUtils.class.getSimpleName();
    // 创建一个单例
    private static AppUtils instance = null;

    /**
     * Private so that outside code can reach an instance only through getInstance.
     */
    private AppUtils() {

    }

    /**
     * 获取AppUtils对象
     */
    public static AppUtils getInstance() {
        // Lazy creation: the first call builds the object and every later call returns that same
        // one; nothing here guards against two threads racing on the first call.
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Reads from the private "config" preferences file shared by all the put, get and remove
     * helpers here; returns null when the key was never written or has been removed.
     */
    public static String getString(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * commit writes to disk synchronously before returning, so a getString right after sees the
     * new value; its boolean result is ignored.
     */
    public static void putString(Context mContext, String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    /**
     * -1 is the value for a missing key, so a caller can't tell a stored -1 from an absent one.
     */
    public static int getInt(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    public static String getStringById(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Same synchronous commit as putString, but for int values in the same "config" file.
     */
    public static void putInt(Context mContext, String key, int value) {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    /**
     * Each call starts its own thread, so overlapping calls play their clips at the same time
     * rather than queuing; MediaPlayer.create both loads and prepares the raw resource given by
     * id.
     */
    public static void excutePlayMusic(final Context context, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // create returns null when the resource can't be opened or prepared, and in
                    // that case nothing is played.
                    MediaPlayer player = MediaPlayer.create(context, id);
                    if (player != null) {
                        // The player is released only from this completion callback, which frees
                        // it once the clip has played to its end.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mp != null) {
                                    mp.release();
                                }
                            }
                        });
                        player.start();
                    }

                } catch (IllegalStateException e) {
                    // Only IllegalStateException is caught; the failure is printed and logged
                    // under the "MediaPlayer" tag, and the thread ends.
                    e.printStackTrace();
                    Log.e("MediaPlayer", e.toString());
                }
            }
        }).start();
    }

    /**
     * Returns true only when a context is given, the connectivity service exists, an active
     * network is reported, and that network says it is available; every other case falls through
     * to false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * 过滤背景音乐
     */
    public static void filterMusic(Context context, String url) {
        // Any non-null stored value mutes playback; filterSettingVoice writes "close" to mute and
        // removes the key to unmute, so null means sound is on.
        String voice = AppUtils.getString(context, "voiceStatus");
        /**
         * 如果已经关闭了声音则不进播放
         */
        if (voice == null && url != null && url.indexOf(".mp3") >= 0) {
            // Matching is by substring, so the first branch whose name occurs anywhere in the URL
            // wins and later branches are skipped, and a URL that matches none plays nothing.
            // Order matters where one name ends another: "htzs_3_0.mp3" contains "zs_3_0.mp3", and
            // only because its branch comes first does it get its own clip.
            if (url.indexOf("home.mp3") >= 0) {
                // 播放背景音乐
                try {
                    // The catch here only sees exceptions thrown while the thread is being
                    // started; playback errors happen on the new thread and are handled inside
                    // excutePlayMusic.
                    AppUtils.excutePlayMusic(context, R.raw.m1);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (url.indexOf("mission.mp3") >= 0) {
                // 判断是否为关卡推进
                Long random = Math.round(Math.random() * 2 + 1);
                // Math.random() * 2 + 1 lies in [1, 3) and Math.round maps [1, 1.5) to 1, [1.5,
                // 2.5) to 2 and [2.5, 3) to 3, so the middle clip plays about half the time and
                // each of the other two about a quarter.
                if (random == 1) {
                    AppUtils.excutePlayMusic(context, R.raw.m03a);
                } else if (random == 2) {
                    AppUtils.excutePlayMusic(context, R.raw.m03b);
                } else if (random == 3) {
                    AppUtils.excutePlayMusic(context, R.raw.m03c);
                }
            } else if (url.indexOf("battle.mp3") >= 0) {
                // 播放战斗音乐
                Long random = Math.round(Math.random() * 2 + 1);
                // Same rounding as above: battle_daojian is picked about twice as often as each of
                // the other two clips.
                if (random == 1) {
                    AppUtils.excutePlayMusic(context, R.raw.battle_dajun);
                } else if (random == 2) {
                    AppUtils.excutePlayMusic(context, R.raw.battle_daojian);
                } else if (random == 3) {
                    AppUtils.excutePlayMusic(context, R.raw.battle_masi);
                }
            } else if (url.indexOf("restoreLife.mp3") >= 0) {
                // 恢复兵力音效
                AppUtils.excutePlayMusic(context, R.raw.m04);
            } else if (url.indexOf("exchangeFood.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m05c);
            } else if (url.indexOf("employGeneral.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m06);
            } else if (url.indexOf("generalItem.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m07a);
            } else if (url.indexOf("generalhorse.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m07b);
            } else if (url.indexOf("generalgun.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m07c);
            } else if (url.indexOf("buyItem.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m8);
            } else if (url.indexOf("special1.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m11);
            } else if (url.indexOf("special2.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m12);
            } else if (url.indexOf("special3.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m13);
            } else if (url.indexOf("special4.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m14);
            } else if (url.indexOf("special5.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m15);
            } else if (url.indexOf("special6.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m16);
            } else if (url.indexOf("special7.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m17);
            } else if (url.indexOf("special8.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m18);
            } else if (url.indexOf("special9.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m19);
            } else if (url.indexOf("special10.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m20);
            } else if (url.indexOf("special11.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m21);
            } else if (url.indexOf("special12.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m22);
            } else if (url.indexOf("special13.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m23);
            } else if (url.indexOf("special14.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m24);
            } else if (url.indexOf("special15.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m25);
            } else if (url.indexOf("special16.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m26);
            } else if (url.indexOf("special17.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m27);
            } else if (url.indexOf("special18.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m28);
            } else if (url.indexOf("special19.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m29);
            } else if (url.indexOf("special20.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m30);
            } else if (url.indexOf("special21.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m31);
            } else if (url.indexOf("special22.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m32);
            } else if (url.indexOf("special23.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m33);
            } else if (url.indexOf("special24.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m34);
            } else if (url.indexOf("special25.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m35);
            } else if (url.indexOf("special26.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m36);
            } else if (url.indexOf("special27.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m37);
            } else if (url.indexOf("special28.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m38);
            } else if (url.indexOf("special29.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m39);
            } else if (url.indexOf("special30.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m40);
            } else if (url.indexOf("special31.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m41);
            } else if (url.indexOf("special32.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m42);
            } else if (url.indexOf("special33.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m43);
            } else if (url.indexOf("special34.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m44);
            } else if (url.indexOf("special35.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.m45);
            } else if (url.indexOf("pk_start.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.pk_start);
            } else if (url.indexOf("pk_win.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.pk_win);
            } else if (url.indexOf("pk_lose.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.pk_lose);
            } else if (url.indexOf("daily_mission_1.mp3") >= 0) {
                // 每日任务
                AppUtils.excutePlayMusic(context, R.raw.special51);
            } else if (url.indexOf("daily_mission_2.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special52);
            } else if (url.indexOf("daily_mission_3.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.daily_mission_3);
            } else if (url.indexOf("daily_mission_4.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.daily_mission_4);
            } else if (url.indexOf("daily_mission_5.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special53);
            } else if (url.indexOf("summon_god.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.summon_god);
            } else if (url.indexOf("sanction_done.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.sanction_done);
            } else if (url.indexOf("hidden_mission_1.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.hidden_mission_1);
            } else if (url.indexOf("hidden_mission_2.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.hidden_mission_2);
            } else if (url.indexOf("exchange_merit_item.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.exchange_merit_item);
            } else if (url.indexOf("weapon_upgrade_success.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.weapon_upgrade_success);
            } else if (url.indexOf("weapon_upgrade_fail.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.weapon_upgrade_fail);
            } else if (url.indexOf("mission_complete.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.mission_complete);
            } else if (url.indexOf("special36.mp3") >= 0) {
                // From this branch on, the numbers in the URL names do not follow the numbers in
                // the resource names, for example special37 plays special_new_4 and special40
                // plays special41, so each pair must be edited on its own.
                AppUtils.excutePlayMusic(context, R.raw.special_new_1);
            } else if (url.indexOf("special37.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special_new_4);
            } else if (url.indexOf("special38.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special_new_2);
            } else if (url.indexOf("special39.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special_new_3);
            } else if (url.indexOf("special40.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special41);
            } else if (url.indexOf("special41.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special43);
            } else if (url.indexOf("special42.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special42);
            } else if (url.indexOf("special43.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special46);
            } else if (url.indexOf("special44.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special40);
            } else if (url.indexOf("special45.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special44);
            } else if (url.indexOf("special46.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.special45);
            } else if (url.indexOf("bzbb_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.bzbb_3_0);
            } else if (url.indexOf("bzpj_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.bzpj_3_0);
            } else if (url.indexOf("bzsl_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.bzsl_3_0);
            } else if (url.indexOf("cmgp_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.cmgp_3_0);
            } else if (url.indexOf("cmsb_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.cmsb_3_0);
            } else if (url.indexOf("czbb_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.czbb_3_0);
            } else if (url.indexOf("czsl_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.czsl_3_0);
            } else if (url.indexOf("fh_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.fh_3_0);
            } else if (url.indexOf("fuh_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.fuh_3_0);
            } else if (url.indexOf("fwgr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.fwgr_3_0);
            } else if (url.indexOf("gh_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.gh_3_0);
            } else if (url.indexOf("gw_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.gw_3_0);
            } else if (url.indexOf("htzs_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.htzs_3_0);
            } else if (url.indexOf("ly_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.ly_3_0);
            } else if (url.indexOf("mg_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.mg_3_0);
            } else if (url.indexOf("ptgj_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.ptgj_3_0);
            } else if (url.indexOf("qhcg_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.qhcg_3_0);
            } else if (url.indexOf("rhty_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.rhty_3_0);
            } else if (url.indexOf("smgc_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.smgc_3_0);
            } else if (url.indexOf("thgs_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.thgs_3_0);
            } else if (url.indexOf("tlfs_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.tlfs_3_0);
            } else if (url.indexOf("tlsj_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.tlsj_3_0);
            } else if (url.indexOf("tz_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.tz_3_0);
            } else if (url.indexOf("wd_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.wd_3_0);
            } else if (url.indexOf("whsw_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.whsw_3_0);
            } else if (url.indexOf("zrsy_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zrsy_3_0);
            } else if (url.indexOf("zsbr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zsbr_3_0);
            } else if (url.indexOf("zsjr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zsjr_3_0);
            } else if (url.indexOf("zslr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zslr_3_0);
            } else if (url.indexOf("zsqr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zsqr_3_0);
            } else if (url.indexOf("zssanren_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zssanren_3_0);
            } else if (url.indexOf("zssiren_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zssiren_3_0);
            } else if (url.indexOf("zssr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zssr_3_0);
            } else if (url.indexOf("zswr_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zswr_3_0);
            } else if (url.indexOf("zs_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zs_3_0);
            } else if (url.indexOf("zw_3_0.mp3") >= 0) {
                AppUtils.excutePlayMusic(context, R.raw.zw_3_0);
            }
        }
    }

    /**
     * 统一构造地址链接，包含平台、版本号、udid、手机屏幕高度、宽度、手机型号等
     */
    public static String constructUrl(MainActivity mContext, String url) {
        // Screen metrics are read from the activity's default display, so the width and height
        // appended below are that display's pixel size.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int densityDPI = dm.densityDpi;
        StringBuffer result = new StringBuffer(url);
        // Picks the separator that joins the extra parameters to the URL: "&" if it already has a
        // query string, "?" if not. For example, "page" becomes "page?" and "page?a=1" becomes
        // "page?a=1&".
        if (url.indexOf("?") >= 0) {
            result.append("&");
        } else {
            result.append("?");
        }

        // 版本号
        if (url.indexOf("version=") == -1) {
            result.append("version=");
            result.append("4.0");
        }

        // 设备id
        if (url.indexOf("&udid=") == -1) {
            result.append("&udid=");
            // getDeviceId may return an IMEI, a MAC address without colons, ANDROID_ID or an empty
            // string, so the server can receive any of these under udid.
            result.append(getDeviceId(mContext));
        }
        if (url.indexOf("&hashCode=") == -1) {
            result.append("&hashCode=");
            // getHashCode reads the device id a second time and can return null if SHA-1 is
            // unavailable, and null is then appended as the text "null".
            result.append(getHashCode(mContext));
        }

        // 设备平台
        if (url.indexOf("&sn=Android") == -1) {
            result.append("&sn=Android");
        }

        // 设备型号
        if (url.indexOf("&model=") == -1) {
            result.append("&model=");
            result.append(Build.MODEL);
        }

        // 系统版本号
        if (url.indexOf("&sv=") == -1) {
            result.append("&sv=");
            result.append(Build.VERSION.RELEASE);
        }
        // 支付方式（默认为支付宝）
        if (url.indexOf("&pay=") == -1) {
            result.append("&pay=");
            result.append("alipay");
        }

        // 屏幕宽度
        if (url.indexOf("&width=") == -1) {
            result.append("&width=");
            result.append(dm.widthPixels);
        }

        // 屏幕高度
        if (url.indexOf("&height=") == -1) {
            result.append("&height=");
            result.append(dm.heightPixels);
        }

        // 时间戳
        if (url.indexOf("&timestamp=") == -1) {
            result.append("&timestamp=");
            // Milliseconds since the epoch at the moment of the call, so two calls build different
            // URLs.
            result.append(System.currentTimeMillis());
        }
        if (url.indexOf("&density=") == -1) {
            result.append("&density=").append(density);
        }
        if (url.indexOf("&densityDPI=") == -1) {
            result.append("&densityDPI=").append(densityDPI);
        }
        if (url.indexOf("&source=") == -1) {
            // AppConfig.SOURCE is appended as it stands, whatever value it holds.
            result.append("&source=").append(AppConfig.SOURCE);
        }

        // 使用ANDROID_ID作为deviceToken
        if (url.indexOf("&deviceToken=") == -1) {

            // ANDROID_ID is read straight from secure settings here, separately from the udid
            // chain above.
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            result.append("&deviceToken=").append(deviceId);
        }

        // lastIndexOf equals length - 1 only when the last character is "&", which happens when
        // every parameter was already present. Example: "x?a=1" with all keys already in it
        // becomes "x?a=1&" and is trimmed back to "x?a=1". A trailing "?" is not removed.
        if (result.lastIndexOf("&") == result.length() - 1) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId(Context mc) {
        // Plain delegate, so getDeviceId and getImei always return the same value.
        return AppUtils.getImei(mc);
    }

    /**
     * 获取设备imei
     */
    public static String getImei(Context mc) {
        String devicesId = "";

        // Tries the telephony device id first; getSystemService is assumed to return a non-null
        // TelephonyManager, and if it returned null this line would throw.
        TelephonyManager tm = (TelephonyManager) mc.getSystemService(Context.TELEPHONY_SERVICE);
        devicesId = tm.getDeviceId();
        // 如果获取不到设备imei则使用wifi的mac地址
        if (devicesId == null || TextUtils.isEmpty(devicesId)) {
            // Fallback when telephony gives no id: use the address of the current Wi-Fi
            // connection.
            WifiManager wm = (WifiManager) mc.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm.getConnectionInfo();
            String macAddress = wifi.getMacAddress();
            StringBuffer sb = new StringBuffer();
            if (macAddress != null) {
                // Removes the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; when no
                // address is reported the id stays empty, and "" is what the method returns.
                String[] mac = macAddress.split(":");
                for (String str : mac) {
                    sb.append(str);
                }
            }
            devicesId = sb.toString();
            // From Android 6 on every device reports the same placeholder MAC, so ANDROID_ID stands
            // in for it.
            if ("020000000000".equals(devicesId)) {
                devicesId = Settings.Secure.getString(mc.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return devicesId;
    }

    /**
     * Same digest as getHashCode(String), but the device id is looked up through getDeviceId, so
     * getHashCode(ctx) equals getHashCode(getDeviceId(ctx)).
     */
    public static String getHashCode(Context activity) {
        String str = null;
        String deviceId = getDeviceId(activity);
        try {
            // SHA-1 over the device id with a fixed suffix added, encoded with the platform
            // default charset. The 20-byte digest goes to Base64Util.convertToHex, and the bytes
            // of that text go to Base64Util.encode.
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] hashDeviceId = sha.digest((deviceId + "SanGuoReloaded").getBytes());
            str = new String(Base64Util.encode(Base64Util.convertToHex(hashDeviceId).getBytes()));
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is missing the error is only printed and null is returned.
            e.printStackTrace();
        }
        return str;
    }

    /**
     * A null deviceId is concatenated as the text "null", so it still hashes and doesn't throw.
     */
    public static String getHashCode(String deviceId) {
        String str = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] hashDeviceId = sha.digest((deviceId + "SanGuoReloaded").getBytes());
            str = new String(Base64Util.encode(Base64Util.convertToHex(hashDeviceId).getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Runs on every URL change; only URLs containing "/players/setting/" can change the stored
     * sound setting, and nothing happens for a null or empty URL.
     */
    public static void filterSettingVoice(Context mContext, String currentUrl) {
        if (currentUrl != null && !TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.indexOf("/players/setting/") >= 0) {
                // Setting 1 with value 0 mutes: it stores "close", which filterMusic treats as
                // non-null and so skips all playback.
                if (currentUrl.indexOf("/players/setting/1/0") >= 0) {
                    // 0代表关闭声音
                    AppUtils.putString(mContext, "voiceStatus", "close");
                }
                // Not an else: if one URL held both segments, the removal here would run last and
                // sound would end up on.
                if (currentUrl.indexOf("/players/setting/1/1") >= 0) {
                    // 1代表打开声音
                    AppUtils.removeString(mContext, "voiceStatus");
                }
            }
        }
    }

    /**
     * Removes the key with a synchronous commit, so getString returns null for it afterwards.
     */
    public static void removeString(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.remove(key);
        mEditor.commit();
    }

    /**
     * Unlike filterSettingVoice there is no null check here, so a null URL throws
     * NullPointerException on the first indexOf.
     */
    public static void filterSettingAnimation(Context mContext, String currentUrl) {
        if (currentUrl.indexOf("/players/setting/") >= 0) {
            // Setting 5 with value 0 turns animation off by storing a non-null "animation_flag";
            // value 1 removes it. Readers of the flag have to treat presence as "off".
            if (currentUrl.indexOf("/players/setting/5/0") >= 0) {
                // 0代表关闭动画
                AppUtils
                        .putString(mContext, "animation_flag", "animation_flag");
            }
            if (currentUrl.indexOf("/players/setting/5/1") >= 0) {
                // 1代表打开动画
                AppUtils.removeString(mContext, "animation_flag");
            }
        }
    }

    /**
     * 检查sd卡是否可用
     */
    public static boolean sdIsAvailable() {
        // True only for the exact MEDIA_MOUNTED state; read-only, shared, removed or any other
        // state returns false.
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus != null && !TextUtils.isEmpty(sdStatus) && Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return true;
        }
        return false;
    }

    public static void InstallApp(Activity mContext, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        if (file.exists()) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * 获取缓存目录路径
     */
    public static String getCachePath(Activity mContext) {
        // Returns the app's internal cache directory, not external storage, so it doesn't depend
        // on sdIsAvailable.
        return mContext.getCacheDir().getAbsolutePath();
    }

    /**
     * Runs chmod as a separate process and doesn't wait for it, so the mode may not have changed
     * yet when this returns, and the exit status and output are never read.
     */
    public static void chmod(String permission, String path) {
        try {
            // exec splits this single string on whitespace, so permission and path must not
            // contain spaces or they become extra arguments.
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            // Only a failure to start the process lands here, and it is printed; a chmod that
            // starts but fails goes unnoticed.
            e.printStackTrace();
        }
    }

}
