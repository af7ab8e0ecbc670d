package InternetRadio.all.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.R;
import InternetRadio.all.StandIns;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.UpdateService;
import contentserver.ContentServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** With a newer release on the server, "check update" offers it; "升级" downloads the package and hands it to the installer. */
    @Test
    public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        ContentServer server = StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        // Raises the server's release to 301 so an update is offered; the finally block puts 300
        // back.
        server.catalogue.getJSONObject("release").put("version_code", 301);
        try {
            MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
            ListView list = (ListView) settings.findViewById(R.id.listView);
            ArrayList<View> rows = new ArrayList<View>();
            // Builds rows from the top until one matches. With this flag only content descriptions
            // are searched.
            for (int i = 0; rows.isEmpty(); i++) {
                list.getAdapter().getView(i, null, list).findViewsWithText(rows, "检查更新", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            }
            rows.get(0).performClick();
            // Waits for the offer dialog, which arrives after the server's reply.
            assertTrue(StandIns.await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_button1) != null
                    && ShadowDialog.getLatestDialog().isShowing()));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_show_button1).performClick();
            Intent service = shadowOf(app).getNextStartedService();
            // Earlier tests or startup may have started other services; this skips to
            // UpdateService's intent.
            while (!UpdateService.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(app).getNextStartedService();
            }
            // Robolectric does not run started services, so the service is built and started here.
            Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
            // A one-element array lets the lambda hand the intent out.
            final Intent[] install = new Intent[1];
            assertTrue(StandIns.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction())));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("stand-in update package, version 301",
                    new String(Files.readAllBytes(Paths.get(install[0].getData().getPath())), "UTF-8"));
        } finally {
            server.catalogue.getJSONObject("release").put("version_code", 300);
            // Reloads the config from the restored catalogue and waits until it holds no package
            // path, so later tests see no pending update.
            GetConf.getInstance().refreshDataNoLimit();
            StandIns.await(() -> GetConf.getInstance().getApkFilePath().isEmpty());
        }
    }
}
