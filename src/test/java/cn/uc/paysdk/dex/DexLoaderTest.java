/*
 * Robolectric tests of how DexLoader keeps files/UCPaySDK/jars in step with the packaged modules.
 * An entry.xml older than the packaged one is replaced during init. After the odex output changes,
 * a later load deletes that odex and puts the packaged entry.xml back.
 */
package cn.uc.paysdk.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.uc.paysdk.GameDevice;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.stub.PayModule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void anEntryXmlOlderThanTheShellIsReleasedAgain() throws Exception {
        Activity activity = GameDevice.start("46000");
        File entry = new File(activity.getFilesDir(), "UCPaySDK/jars/entry.xml");
        // The entry class Object would not serve as a module; after init the file must read
        // ver="3.7.2", so it was released again and core resolves to PayModule.
        GameDevice.writeEntry(entry, "3.7.1", Object.class, "Pay");
        assertNull(GameDevice.init(activity).error);
        assertTrue(read(entry).contains("ver=\"3.7.2\""));
        assertSame(PayModule.getInstance(), DexLoader.getInstance().getDispatcher("core"));
        assertNull(DexLoader.getInstance().getDispatcher("upgrade"));

        Map<Commands, IDispatcher> loaded = DexLoader.getInstance().creator();
        // A second creator() call must return the very same map, keyed by command.
        assertSame(loaded, DexLoader.getInstance().creator());
        assertSame(PayModule.getInstance(), loaded.get(Commands.Pay));
    }

    @Test
    public void aChangedOdexIsReleasedAgainOnTheRetry() throws Exception {
        Activity activity = GameDevice.start("46000");
        GameDevice.init(activity);
        File jars = new File(activity.getFilesDir(), "UCPaySDK/jars");
        File odex = new File(jars, "odex/paycore.dex");
        // An odex whose content has not changed since the first load must survive a reload.
        Files.write(odex.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        DexLoader.destroy();
        assertNotNull(DexLoader.getInstance().creator());
        assertTrue(odex.exists());

        // The odex content changes and text is appended to entry.xml; the reload must delete the
        // odex and restore entry.xml without that text, with core still on PayModule.
        Files.write(odex.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        File entry = new File(jars, "entry.xml");
        Files.write(entry.toPath(), (read(entry) + "<!-- game's copy -->").getBytes(StandardCharsets.UTF_8));
        DexLoader.destroy();
        assertNotNull(DexLoader.getInstance().creator());
        assertFalse(odex.exists());
        assertFalse(read(entry).contains("game's copy"));
        assertEquals(PayModule.getInstance(), DexLoader.getInstance().getDispatcher("core"));
    }
}
