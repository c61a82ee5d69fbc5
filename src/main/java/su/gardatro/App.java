/*
 * Sets up crash reporting before anything else: ACRA is started in attachBaseContext, ahead of
 * onCreate, so a crash inside ValvoroSDK.init is already reported. The annotations make each
 * report go by mail as an attached text file.
 */
package su.gardatro;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraMailSender;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

@AcraCore
@AcraMailSender(mailTo="support@mail.example",
        reportAsFile = true, reportFileName = "report.txt")
public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ValvoroSDK.init(this);
    }
}
