package com.zalrino.sunnytask.fragment;

import android.app.Activity;
import android.widget.ListView;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        AppHost host = new AppHost();
        Activity main = MeFragmentTest.loginToMain(host);
        main.findViewById(R.id.ll_main_me).performClick();
        host.run(1000);
        System.out.println("ME " + AppHost.texts(main));
        String[] ids = {"help", "system"};
        for (int id : new int[]{R.id.help, R.id.system, R.id.version}) {
            try {
                main.findViewById(id).performClick();
                Activity a = host.next(3000);
                host.run(1000);
                System.out.println("P " + a + (a == null ? "" : AppHost.texts(a)));
                if (a != null) a.finish();
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
        ListView lv = (ListView) main.findViewById(R.id.personalCenterlist);
        System.out.println("H " + lv.getHeight() + " " + main.getWindow().getDecorView().getHeight() + " " + main.findViewById(R.id.fl_main).getHeight()+ " " + main.findViewById(R.id.iv_main_me).getHeight()+ " " + lv.getCount());
        for (int i = 0; i < 5; i++) {
            try {
                lv.getChildAt(i).performClick();
                Activity a = host.next(3000);
                host.run(1500);
                System.out.println("L" + i + " " + a + (a == null ? "" : AppHost.texts(a)));
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }
}
