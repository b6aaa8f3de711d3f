package com.prirator.mm.a15;

import android.app.Activity;
import android.content.Intent;

import com.prirator.mm.Host;
import com.prirator.mm.module.activity.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @BeforeClass
    public static void up() throws Exception { Host.server(); }

    @Test
    public void all() throws Exception {
        Host.signIn();
        Class<?>[] cs = {MyHealthPedometerActivity.class, MyHealthCenterActivity.class, MyHealthCenterSetActivity.class,
            MyHealthCenterSetGoalActivity.class, MyHealthCenterPrivateSetTallActivity.class, MyHealthCenterPrivateSetWeightActivity.class,
            MyHealthTopRangeActivity.class, NewsDetailActivity.class, ExpertAnswerActivity.class, InsuranceActivity.class,
            VaccineListActivity.class, VaccineDetActivity.class, BMIActivity.class, ChildBirthActivity.class, BannerActivity.class,
            SpreadActivity.class, MessageCenterActivity.class, MessageListActivity.class, HealthTipsActivity.class};
        for (Class<?> c : cs) {
            try {
                Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
                i.putExtra("HTML_URL", "http://x/a?b=1");
                Robolectric.buildActivity((Class<Activity>) c, i).setup();
                Host.run(1500);
                System.out.println("SMOKE OK " + c.getSimpleName());
            } catch (Throwable t) {
                System.out.println("SMOKE FAIL " + c.getSimpleName() + ": " + t);
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.prirator")) { System.out.println("   at " + e); }
                System.out.println("   root " + r);
            }
        }
    }
}
