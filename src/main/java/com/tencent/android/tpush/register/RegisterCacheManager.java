/*
 * Keeps three registration records both in memory and in separate private SharedPreferences files:
 * a status record with a success flag, an rtrd record and an rfhd record. Each update method of
 * the singleton first calls loadCaches, which reads every record from its preferences file once
 * per process. It then changes the cached instance and writes it back through that record's save.
 * Each record type pairs a private constructor, a readPrefs that fills defaults for missing keys,
 * a save through an editor, and a nested keys class naming the file and its keys.
 */
package com.tencent.android.tpush.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class RegisterCacheManager {

    public static String LOG_TAG = "RegisterCacheManager";

    /**
     * These fields are filled lazily by loadCaches and are never set back to null. volatile lets
     * the unlocked first check in loadCaches see an instance fully built by another thread.
     */
    private volatile RegisterStatusData statusData;
    private volatile RtrdCacheData rtrdData;
    private volatile RfhdCacheData rfhdData;

    public static RegisterCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Created during class initialization, so getInstance never returns null and needs no locking.
     */
    private static RegisterCacheManager INSTANCE = new RegisterCacheManager();

    /**
     * 按需加载各缓存数据
     */
    private void loadCaches(Context context) {
        if (statusData == null) {
            synchronized (RegisterCacheManager.class) {
                if (statusData == null) {
                    statusData = RegisterStatusData.load(context);
                }
            }
        }

        if (rfhdData == null) {
            synchronized (RegisterCacheManager.class) {
                if (rfhdData == null) {
                    rfhdData = RfhdCacheData.load(context);
                }
            }
        }

        if (rtrdData == null) {
            synchronized (RegisterCacheManager.class) {
                if (rtrdData == null) {
                    rtrdData = RtrdCacheData.load(context);
                }
            }
        }
    }

    /**
     * rs存储
     */
    public static class RegisterStatusData {
        // 注册成功与否标志
        private boolean succeed = false;
        // 最后注册时间
        private long lastRegisterTm = 0;
        // 注册数据的MD5
        private String registerMd5;

        /**
         * The constructor is private, so instances come only from readPrefs.
         */
        private RegisterStatusData() {
        }

        /**
         * Always builds a new instance from the preferences file. Missing keys give succeed false,
         * lastRegisterTm 0 and registerMd5 null.
         */
        public static RegisterStatusData load(Context context) {
            return readPrefs(context);
        }

        public static void saveData(RegisterStatusData toSave, Context context) {
            toSave.save(context);
        }

        /**
         * Changes only the in-memory instance and returns the value just assigned. saveData must
         * follow for the change to reach disk.
         */
        public static boolean setSucceed(RegisterStatusData registerStatusData, boolean succeed) {
            return registerStatusData.succeed = succeed;
        }

        private static RegisterStatusData readPrefs(Context context) {
            SharedPreferences prefs = context
                    .getSharedPreferences(RegisterStatusKeys.getPrefsName(), Context.MODE_PRIVATE);
            RegisterStatusData ret = new RegisterStatusData();
            ret.succeed = prefs.getBoolean(RegisterStatusKeys.getSucceedKey(), false);
            ret.lastRegisterTm = prefs.getLong(RegisterStatusKeys.getLastRegisterTmKey(), 0);
            ret.registerMd5 = prefs.getString(RegisterStatusKeys.getRegisterMd5Key(), null);
            return ret;
        }

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background,
         * with no failure reported. A null registerMd5 is not written, so any md5 stored earlier
         * stays in the file.
         */
        private void save(Context context) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(RegisterStatusKeys.getPrefsName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean(RegisterStatusKeys.getSucceedKey(), succeed);
            editor.putLong(RegisterStatusKeys.getLastRegisterTmKey(), lastRegisterTm);
            if (registerMd5 != null) {
                editor.putString(RegisterStatusKeys.getRegisterMd5Key(), registerMd5);
            }
            editor.apply();
        }

        public static class RegisterStatusKeys {
            private static String PREFS_NAME = "com.tencent.tpush.RD";

            /**
             * Each key is the file name plus a suffix, for example "com.tencent.tpush.RD" plus
             * ".SUCCEED".
             */
            private static String KEY_SUCCEED = PREFS_NAME + ".SUCCEED";
            private static String KEY_LAST_REGISTER_TM = PREFS_NAME + ".LAST_REGISTER_TM";
            private static String KEY_REGISTER_MD5 = PREFS_NAME + ".REGISTER_MD5";

            public static String getPrefsName() {
                return PREFS_NAME;
            }

            public static String getSucceedKey() {
                return KEY_SUCCEED;
            }

            public static String getLastRegisterTmKey() {
                return KEY_LAST_REGISTER_TM;
            }

            public static String getRegisterMd5Key() {
                return KEY_REGISTER_MD5;
            }

        }
    }

    /**
     * rtrd 存储
     */
    public static class RtrdCacheData {

        /**
         * An instance made from a null intent keeps the Java defaults: 0 for these numbers and
         * null for the strings. A missing key or extra gives -1 instead.
         */
        private long accessId;
        private String token;
        private int flag;
        // rtrd的code值
        private int responseCode;
        // 操作
        private int operation;
        // 第三方推送类型
        private long otherPushType;
        // 第三方推送的token
        private String otherPushToken;

        private RtrdCacheData() {
        }

        /**
         * 从过去持久化的内容中读取.
         */
        public static RtrdCacheData load(Context context) {
            return readPrefs(context);
        }

        /**
         * Always returns a new instance, even for a null intent, so callers never get null.
         */
        public static RtrdCacheData fromIntent(Intent intent) {
            return parseIntent(intent);
        }

        public static void saveData(RtrdCacheData toSave, Context context) {
            toSave.save(context);
        }

        private static RtrdCacheData parseIntent(Intent intent) {
            RtrdCacheData ret = new RtrdCacheData();
            if (intent != null) {
                // A missing extra gives -1 for numbers and null for strings, the same defaults
                // readPrefs uses. A record parsed from an intent and one reloaded from disk
                // therefore agree.
                ret.accessId = intent.getLongExtra("accId", -1);
                ret.token = intent.getStringExtra("data");
                ret.flag = intent.getIntExtra("flag", -1);
                ret.responseCode = intent.getIntExtra("code", -1);
                ret.operation = intent.getIntExtra("operation", -1);
                ret.otherPushType = intent.getLongExtra("otherPushType", -1);
                ret.otherPushToken = intent.getStringExtra("otherPushToken");
            }
            return ret;
        }

        /**
         * Reads every field back from the keys save writes. A key that was never stored gives -1
         * or null.
         */
        private static RtrdCacheData readPrefs(Context context) {
            RtrdCacheData ret = new RtrdCacheData();
            SharedPreferences prefs = context
                    .getSharedPreferences(RtrdKeys.getPrefsName(), Context.MODE_PRIVATE);
            ret.accessId = prefs.getLong(RtrdKeys.getAccessIdKey(), -1);
            ret.token = prefs.getString(RtrdKeys.getTokenKey(), null);
            ret.flag = prefs.getInt(RtrdKeys.getFlagKey(), -1);
            ret.responseCode = prefs.getInt(RtrdKeys.getResponseCodeKey(), -1);
            ret.operation = prefs.getInt(RtrdKeys.getOperationKey(), -1);
            ret.otherPushType = prefs.getLong(RtrdKeys.getOtherPushTypeKey(), -1);
            ret.otherPushToken = prefs.getString(RtrdKeys.getOtherPushTokenKey(), null);

            return ret;
        }

        /**
         * Token strings are written only when non-null. A null token therefore leaves any
         * previously stored value in the file, and readPrefs would read that older token back.
         */
        private void save(Context context) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(RtrdKeys.getPrefsName(), Context.MODE_PRIVATE).edit();
            editor.putLong(RtrdKeys.getAccessIdKey(), accessId);
            if (token != null) {
                editor.putString(RtrdKeys.getTokenKey(), token);
            }
            editor.putInt(RtrdKeys.getFlagKey(), flag);
            editor.putInt(RtrdKeys.getResponseCodeKey(), responseCode);
            editor.putInt(RtrdKeys.getOperationKey(), operation);
            editor.putLong(RtrdKeys.getOtherPushTypeKey(), otherPushType);
            if (otherPushToken != null) {
                editor.putString(RtrdKeys.getOtherPushTokenKey(), otherPushToken);
            }

            editor.apply();
        }

        public static class RtrdKeys {
            private static String PREFS_NAME = "com.tencent.tpush.RTRD";

            private static String KEY_ACCESS_ID = PREFS_NAME + ".ACCESS_ID";
            private static String KEY_TOKEN = PREFS_NAME + ".TOKEN";
            private static String KEY_FLAG = PREFS_NAME + ".FLAG";
            private static String KEY_RESPONSE_CODE = PREFS_NAME + ".RESPONSE_CODE";
            private static String KEY_OPERATION = PREFS_NAME + ".OPERATION";
            private static String KEY_OTHER_PUSH_TYPE = PREFS_NAME + ".OTHER_PUSH_TYPE";
            private static String KEY_OTHER_PUSH_TOKEN = PREFS_NAME + ".OTHER_PUSH_TOKEN";

            public static String getPrefsName() {
                return PREFS_NAME;
            }

            public static String getAccessIdKey() {
                return KEY_ACCESS_ID;
            }

            public static String getTokenKey() {
                return KEY_TOKEN;
            }

            public static String getFlagKey() {
                return KEY_FLAG;
            }

            public static String getResponseCodeKey() {
                return KEY_RESPONSE_CODE;
            }

            public static String getOperationKey() {
                return KEY_OPERATION;
            }

            public static String getOtherPushTypeKey() {
                return KEY_OTHER_PUSH_TYPE;
            }

            public static String getOtherPushTokenKey() {
                return KEY_OTHER_PUSH_TOKEN;
            }
        }
    }

    /**
     * rfhd 存储
     */
    public static class RfhdCacheData {
        /**
         * accessId and ticketType start at -1, the same value readPrefs uses for missing keys,
         * while pushChannel starts at 0.
         */
        private long accessId = -1;
        // 注册的设备ID
        private String deviceId;
        // 注册的账号
        private String account;
        // 注册的ticket
        private String ticket;
        // 注册的ticket的类型
        private short ticketType = -1;

        private String token;
        // 通道标识
        private int pushChannel;
        // 第三方推送的token
        private String otherPushToken;

        private RfhdCacheData() {
        }

        /**
         * 读取存储的内容到实例
         */
        public static RfhdCacheData load(Context context) {
            return readPrefs(context);
        }

        public static void saveData(RfhdCacheData toSave, Context context) {
            toSave.save(context);
        }

        private static RfhdCacheData readPrefs(Context context) {

            RfhdCacheData ret = new RfhdCacheData();
            SharedPreferences prefs = context
                    .getSharedPreferences(RfhdKeys.getPrefsName(), Context.MODE_PRIVATE);
            ret.accessId = prefs.getLong(RfhdKeys.getAccessIdKey(), -1);
            ret.deviceId = prefs.getString(RfhdKeys.getDeviceIdKey(), null);
            ret.account = prefs.getString(RfhdKeys.getAccountKey(), null);
            ret.ticket = prefs.getString(RfhdKeys.getTicketKey(), null);
            // save stores the short through putInt by widening, and this cast narrows it back, so
            // any short value survives the round trip unchanged.
            ret.ticketType = (short) prefs.getInt(RfhdKeys.getTicketTypeKey(), -1);
            ret.token = prefs.getString(RfhdKeys.getTokenKey(), null);
            // A missing push channel reads as 0, not -1, unlike the other numeric fields here.
            ret.pushChannel = prefs.getInt(RfhdKeys.getPushChannelKey(), 0);
            ret.otherPushToken = prefs.getString(RfhdKeys.getOtherPushTokenKey(), null);

            return ret;
        }

        /**
         * Numeric fields are always written. Each string is skipped when null, which keeps
         * whatever value that key already held in the file.
         */
        private void save(Context context) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(RfhdKeys.getPrefsName(), Context.MODE_PRIVATE).edit();
            editor.putLong(RfhdKeys.getAccessIdKey(), accessId);
            if (deviceId != null) {
                editor.putString(RfhdKeys.getDeviceIdKey(), deviceId);
            }
            if (account != null) {
                editor.putString(RfhdKeys.getAccountKey(), account);
            }
            if (ticket != null) {
                editor.putString(RfhdKeys.getTicketKey(), ticket);
            }
            editor.putInt(RfhdKeys.getTicketTypeKey(), ticketType);
            if (token != null) {
                editor.putString(RfhdKeys.getTokenKey(), token);
            }
            editor.putInt(RfhdKeys.getPushChannelKey(), pushChannel);
            if (otherPushToken != null) {
                editor.putString(RfhdKeys.getOtherPushTokenKey(), otherPushToken);
            }

            editor.apply();
        }

        public static class RfhdKeys {
            private static String PREFS_NAME = "com.tencent.tpush.RFHD";

            private static String KEY_ACCESS_ID = PREFS_NAME + ".ACCESS_ID";
            private static String KEY_DEVICE_ID = PREFS_NAME + ".DEVICE_ID";
            private static String KEY_ACCOUNT = PREFS_NAME + ".ACCOUNT";
            private static String KEY_TICKET = PREFS_NAME + ".TICKET";
            private static String KEY_TICKET_TYPE = PREFS_NAME + ".TICKET_TYPE";

            private static String KEY_TOKEN = PREFS_NAME + ".TOKEN";
            private static String KEY_PUSH_CHANNEL = PREFS_NAME + ".PUSH_CHANNEL";
            private static String KEY_OTHER_PUSH_TOKEN = PREFS_NAME + ".OTHER_PUSH_TOKEN";

            public static String getPrefsName() {
                return PREFS_NAME;
            }

            public static String getAccessIdKey() {
                return KEY_ACCESS_ID;
            }

            public static String getDeviceIdKey() {
                return KEY_DEVICE_ID;
            }

            public static String getAccountKey() {
                return KEY_ACCOUNT;
            }

            public static String getTicketKey() {
                return KEY_TICKET;
            }

            public static String getTicketTypeKey() {
                return KEY_TICKET_TYPE;
            }

            public static String getTokenKey() {
                return KEY_TOKEN;
            }

            public static String getPushChannelKey() {
                return KEY_PUSH_CHANNEL;
            }

            public static String getOtherPushTokenKey() {
                return KEY_OTHER_PUSH_TOKEN;
            }

        }

        /**
         * These setters change the passed instance in place and return the value assigned. A null
         * instance throws NullPointerException, and nothing is persisted until saveData runs.
         */
        public static long setAccessId(
                RfhdCacheData rfhdCacheData, long accessId) {
            return rfhdCacheData.accessId = accessId;
        }

        public static String setDeviceId(RfhdCacheData rfhdCacheData,
                                         String deviceId) {
            return rfhdCacheData.deviceId = deviceId;
        }

        public static String setAccount(RfhdCacheData rfhdCacheData,
                                        String account) {
            return rfhdCacheData.account = account;
        }

        public static String setTicket(RfhdCacheData rfhdCacheData,
                                       String ticket) {
            return rfhdCacheData.ticket = ticket;
        }

        public static short setTicketType(
                RfhdCacheData rfhdCacheData, short ticketType) {
            return rfhdCacheData.ticketType = ticketType;
        }

        public static String setToken(RfhdCacheData rfhdCacheData,
                                      String token) {
            return rfhdCacheData.token = token;
        }

        public static int setPushChannel(
                RfhdCacheData rfhdCacheData, int pushChannel) {
            return rfhdCacheData.pushChannel = pushChannel;
        }

        public static String setOtherPushToken(
                RfhdCacheData rfhdCacheData, String otherPushToken) {
            return rfhdCacheData.otherPushToken = otherPushToken;
        }

    }

    /**
     * 标记注册成功
     */
    public void markRegisterSucceed(Context context) {
        // Exceptions such as a NullPointerException from a null context are logged at debug level
        // and swallowed, so callers cannot tell whether the flag was saved.
        try {
            loadCaches(context);
            RegisterStatusData.setSucceed(statusData, true);
            // lastRegisterTm and registerMd5 are written back unchanged, with the values
            // loadCaches read from disk.
            RegisterStatusData.saveData(statusData, context);
        } catch (Exception e) {
            Log.d(LOG_TAG, "update register data error");
        }
    }

    /**
     * 缓存注册数据
     */
    public synchronized void saveRfhdData(Context context, long accessId, String deviceID,
                             String account, String ticket, short ticketType, String token, int pushChannel,
                             String otherPushToken) {
        // Every field of the cached instance is overwritten. A null string argument is then
        // skipped by save, so the file keeps its old value while the in-memory cache holds null
        // until the next process start reloads the old value.
        try {
            // Updates the shared cached instance field by field under the manager's lock, so
            // concurrent callers cannot interleave fields before save. Failures are swallowed silently.
            loadCaches(context);
            RfhdCacheData.setAccessId(rfhdData, accessId);
            RfhdCacheData.setDeviceId(rfhdData, deviceID);
            RfhdCacheData.setAccount(rfhdData, account);
            RfhdCacheData.setTicket(rfhdData, ticket);
            RfhdCacheData.setTicketType(rfhdData, ticketType);
            RfhdCacheData.setToken(rfhdData, token);
            RfhdCacheData.setPushChannel(rfhdData, pushChannel);
            RfhdCacheData.setOtherPushToken(rfhdData, otherPushToken);
            RfhdCacheData.saveData(rfhdData, context);
        } catch (Exception e) {

        }
    }

    /**
     * 从intent中解析并缓存rtrd数据
     */
    public void saveRtrdData(Context context, Intent intent) {
        // This method is not synchronized and any exception is swallowed without a log.
        try {
            loadCaches(context);
            // The instance loadCaches may have just read is replaced, not merged. Every field now
            // comes from the intent, and the volatile write publishes the new instance to other
            // threads.
            rtrdData = RtrdCacheData.fromIntent(intent);
            // Null token extras are skipped by save, so a token stored earlier is not erased by an
            // intent that lacks it.
            RtrdCacheData.saveData(rtrdData, context);
        } catch (Exception e) {
        }
    }

    /**
     * 标记注册失败
     */
    public void markRegisterFailed(Context context) {
        try {
            // Mirrors markRegisterSucceed, with the flag set to false. The other status fields are
            // persisted as loaded.
            loadCaches(context);
            RegisterStatusData.setSucceed(statusData, false);
            RegisterStatusData.saveData(statusData, context);
        } catch (Exception e) {
            Log.d(LOG_TAG, "update register data error");
        }
    }
}
