/*
 * Stands in for the JNI half of the hearing-aid SDK's BLE transport (ca.soldator.androidble.BleBridge,
 * natives in "SDJava"): the global-reference calls hand out handles so BleManagerImpl.Init and
 * BleCommunicationAdaptorImpl run; the Bridge_* callbacks into native code stay no-ops (an
 * instrumented native method does nothing), as the simulated aids do not talk over GATT.
 */
package standin.aids;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "ca.soldator.androidble.BleBridge", isInAndroidSdk = false)
public class ShadowBleBridge {
    private static final AtomicLong refs = new AtomicLong();

    @Implementation
    protected static long BleManager_NewGlobalRef(@ClassName("ca.soldator.androidble.BleManagerImpl") Object manager) {
        return refs.incrementAndGet();
    }

    @Implementation
    protected static long BleCommunicationAdaptor_NewGlobalRef(
            @ClassName("ca.soldator.androidble.BleCommunicationAdaptorImpl") Object communicationAdaptor) {
        return refs.incrementAndGet();
    }
}
