package app.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void aNamespaceKeepsItsOwnValueBesideTheDefaultFilesCachedOne() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.put(context, "uid", "default");
        context.getSharedPreferences("_ZTCRASH_SDK_PREFRENCE_crash", Context.MODE_PRIVATE).edit().putString("uid", "crash").commit();
        assertEquals("default", PreferenceStore.get(context, "uid"));
        assertEquals("crash", PreferenceStore.getWithNamespace(context, "uid", "crash"));
        assertEquals("default", PreferenceStore.getWithNamespace(context, "uid", ""));
    }
}
