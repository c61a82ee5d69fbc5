package su.gardatro;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.c.b_2;

@b_2(mailTo="support@mail.example",
        reportAsFile = true, reportFileName = "report.txt")
public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before ACRA.init uses this application, so super
        // comes first.
        super.attachBaseContext(base);

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
