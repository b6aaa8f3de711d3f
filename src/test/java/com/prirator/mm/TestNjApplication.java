/*
 * Captures, when this class is initialised, the value of every static non-final field in the
 * listed app classes. Each onCreate writes those values back, gets the test server from Host, then
 * runs the real application start. Robolectric keeps loaded classes from one test to the next, so
 * without this reset one test's singletons, caches and flags would carry into the next. The
 * snapshot is taken only once, so it always holds the values the static initialisers set, never
 * values from a later run.
 */
package com.prirator.mm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The application under test (robolectric.properties): before the app starts, the stand-in server
 * runs and the app's static state (singletons, caches, flags) is put back as it was at the first
 * start, since Robolectric keeps the classes of one test for the next.
 */
public class TestNjApplication extends NjApplication {
    /**
     * Loaded by fully qualified name through Class.forName, so every entry must be on the test
     * classpath. A missing one makes the static initialiser throw IllegalStateException. Only
     * statics declared in these classes are reset.
     */
    private static final String[] STATEFUL = {
            "com.prirator.mm.common.util.AesCipher", "com.prirator.mm.common.util.BaiduLocationHelper",
            "com.prirator.mm.common.util.BaiduPushCache", "com.prirator.mm.common.util.BucketLoader",
            "com.prirator.mm.common.util.DataCache", "com.prirator.mm.common.util.ObserverRegistry",
            "com.prirator.mm.common.util.PedometerListener", "com.prirator.mm.common.util.ShareManager",
            "com.prirator.mm.common.util.StringQueue",
            "com.prirator.mm.config.AppPreferences", "com.prirator.mm.constant.ComConstant",
            "com.prirator.mm.constant.UrlConstant", "com.prirator.mm.db.GuideDbHelper",
            "com.prirator.mm.db.MainDbHelper", "com.prirator.mm.entity.picselect.Bimp",
            "com.prirator.mm.eventdispatch.SpecificEventBuilder", "com.prirator.mm.eventdispatch.impl.PedometerManager",
            "com.prirator.mm.eventdispatch.impl.UserSessionManager", "com.prirator.mm.module.BaseActivity",
            "com.prirator.mm.module.BasedFragment", "com.prirator.mm.module.BasicActivity",
            "com.prirator.mm.module.activity.BannerActivity", "com.prirator.mm.module.activity.CaseInfoActivity",
            "com.prirator.mm.module.activity.ChooseMyMedicineActivity", "com.prirator.mm.module.activity.MainTabActivity",
            "com.prirator.mm.module.activity.NewsDetailActivity",
            "com.prirator.mm.module.activity.PayQueryCostResultActivity",
            "com.prirator.mm.module.activity.SequenceQueryActivity", "com.prirator.mm.module.fragment.MyRegisterFragment",
            "com.prirator.mm.module.fragment.PaymentFragment", "com.prirator.mm.module.fragment.UnPaymentFragment",
            "com.prirator.mm.module.service.MedicineRemindReceiver",
            "com.prirator.mm.module.service.PedometerCounterService", "com.prirator.mm.net.HospitalDataLoader",
            "com.prirator.thirdparty.com.umeng.FeedbackImageLoader"};
    /**
     * Maps each static field to the value it held right after its class was initialised. Keys come
     * from getDeclaredFields, so a superclass's statics are captured only if that superclass is
     * listed too.
     */
    private static final Map<Field, Object> FIRST = new HashMap<Field, Object>();

    static {
        try {
            for (String name : STATEFUL) {
                // Class.forName initialises the class, so its static initialisers run here, and
                // the values read are the ones they set.
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Static finals are skipped because Field.set cannot assign them. Private
                    // fields are included and opened with setAccessible.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        FIRST.put(field, field.get(null));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        try {
            // Runs before Host.server and super.onCreate, so the app's start sees the captured
            // values rather than those the previous test left behind.
            for (Map.Entry<Field, Object> entry : FIRST.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
            // Runs before super.onCreate, so the server is already available when the app starts.
            Host.server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
