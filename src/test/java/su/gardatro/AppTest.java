package su.gardatro;

import android.app.Application;

import org.acra.ACRA;
import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.MailSenderConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: App starts ACRA, set to mail its reports as report.txt to the support address. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsAcraWithItsMailSender() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertTrue(ACRA.isInitialised());

        // ACRA.init(app) builds its configuration from the app's annotations, the same way.
        CoreConfiguration config = new CoreConfigurationBuilder(app).build();
        assertTrue(config.enabled());
        MailSenderConfiguration mail = ConfigUtils.getPluginConfiguration(config, MailSenderConfiguration.class);
        assertTrue(mail.enabled());
        assertEquals("support@mail.example", mail.mailTo());
        assertTrue(mail.reportAsFile());
        assertEquals("report.txt", mail.reportFileName());
    }
}
